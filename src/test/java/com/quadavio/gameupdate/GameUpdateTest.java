/*
 * Tests the update-info cache manager against the local update server and a real SQLite
 * update_task table. Each test starts with that table emptied. Helpers insert task rows and write
 * zero-filled files under the app's files directory, so the estimate step can compare recorded
 * downloads with the published package (1000 bytes, md5 m1) and patch (300 bytes, md5 p1).
 * update() turns the manager's callback into a blocking call with a latch. Event tracking is
 * checked through the log lines Robolectric captures.
 */
package com.quadavio.gameupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.quadavio.download.HGDownloadSDK;
import com.quadavio.eventlog.EventLog;
import com.quadavio.gameupdate.core.CacheUpdateInfoManager;
import com.quadavio.gameupdate.core.EventLogManager;
import com.quadavio.gameupdate.core.GameUpdateGlobalContext;
import com.quadavio.gameupdate.model.GameUpdateInfo;
import com.quadavio.gameupdate.model.LatestGameUpdateResult;
import com.quadavio.gameupdate.repo.DatabaseManager;
import com.quadavio.stubserver.StubServer;
import com.quadavio.stubserver.UpdateRoutes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {

    /**
     * package_size is a JSON string; the tests expect it read as the number 1000.
     */
    private static final String PACKAGE =
            "{\"file_id\":7,\"url\":\"http://127.0.0.1/game.apk\",\"package_size\":\"1000\",\"md5\":\"m1\",\"sub_channel\":\"sc\"}";
    private static final String PATCH =
            "{\"file_id\":8,\"url\":\"http://127.0.0.1/game.patch\",\"package_size\":\"300\",\"md5\":\"p1\"}";
    /**
     * FULL is a full-package answer: action 1, update_type 0, package only. PATCHED is action 2,
     * update_type 1, carrying both the package and a 300-byte patch.
     */
    private static final String FULL =
            "{\"action\":1,\"state\":0,\"update_type\":0,\"version\":\"2\",\"update_info\":{\"package\":" + PACKAGE + "}}";
    private static final String PATCHED = "{\"action\":2,\"state\":0,\"update_type\":1,\"version\":\"2\","
            + "\"update_info\":{\"package\":" + PACKAGE + ",\"patch\":" + PATCH + "}}";

    private Application app;
    private CacheUpdateInfoManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The example host's part: the update SDK learns the Application before first use.
        GameUpdateGlobalContext.INSTANCE.setApplication(app);
        // The manager is a singleton, so cached update info outlives a single test.
        manager = CacheUpdateInfoManager.INSTANCE;
        StubServer.start();
        // The update server URL setting follows the stub server's port setting.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("hgUpdateServerUrl", StubServer.baseUrl());
        // The download SDK is created for each test and destroyed in tearDown.
        HGDownloadSDK.getInstance().onCreate(app);
        // Rows left by an earlier test would change the estimates, so the table is emptied first.
        db().delete("update_task", null, null);
    }

    @After
    public void tearDown() {
        HGDownloadSDK.getInstance().onDestroy(app);
    }

    private static SQLiteDatabase db() {
        return DatabaseManager.INSTANCE.getDb().getWritableDatabase();
    }

    /**
     * Rows use app_code "game" and target_version "2", matching the app code parse() passes and
     * the version in FULL and PATCHED, so the estimate step finds them.
     */
    private static void record(String taskId, int type, String md5, int status, String apkPath) {
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("app_code", "game");
        values.put("type", type);
        values.put("target_version", "2");
        values.put("md5", md5);
        values.put("status", status);
        values.put("apk_path", apkPath);
        db().insert("update_task", null, values);
    }

    private static boolean hasRecord(String taskId) {
        // Present means exactly one row carries this task id.
        return DatabaseUtils.queryNumEntries(db(), "update_task", "task_id = ?", new String[]{taskId}) == 1;
    }

    /**
     * Only the file's length matters to these checks, so it is filled with zero bytes. Parent
     * directories are created for nested paths such as hg_download/... .
     */
    private File file(String path, int length) throws IOException {
        File file = new File(app.getFilesDir(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[length]);
        }
        return file;
    }

    private GameUpdateInfo parse(String json) {
        // Every parse uses app code "game", which the task rows and the update_start properties
        // rely on.
        return manager.transGameUpdateInfoFromJson$u8_sdk_bundle("game", "1", "1.0", "/local.apk", "ch", "sub", json);
    }

    private GameUpdateInfo estimate(String json) {
        GameUpdateInfo info = parse(json);
        // The estimate step fills the estimated lengths on the same info object. As the tests
        // below show, it may also delete task rows.
        manager.calEstimatedDownloadLength$u8_sdk_bundle(info);
        return info;
    }

    private LatestGameUpdateResult update(String appCode) throws InterruptedException {
        AtomicReference<LatestGameUpdateResult> result = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(1);
        // The callback is a Kotlin function type, so the lambda must return Unit.INSTANCE. The
        // latch lets the test thread wait for it.
        manager.updateUpdateInfo(appCode, r -> {
            result.set(r);
            done.countDown();
            return Unit.INSTANCE;
        });
        // A missing answer fails the test after 15 seconds instead of leaving it waiting.
        assertTrue(done.await(15, TimeUnit.SECONDS));
        return result.get();
    }

    @Test
    public void updateUpdateInfoAsksServerAndKeepsInfo() throws Exception {
        UpdateRoutes.publish("game", FULL);
        LatestGameUpdateResult result = update("game");

        assertTrue(result.getSuccess());
        GameUpdateInfo info = result.getUpdateInfo();
        assertEquals("game", info.getAppCode());
        assertEquals("example", info.getChannel());
        assertEquals(1, info.getAction());
        assertEquals("2", info.getTargetVersion());
        // With no task rows, nothing counts as already downloaded, so the estimate equals the full
        // 1000 bytes.
        assertEquals(1000, info.getDownloadFileLength());
        assertEquals(1000, info.getEstimatedDownloadFileLength());
        // The manager keeps the very object it handed to the callback.
        assertSame(info, manager.getUpdateInfo("game"));
    }

    @Test
    public void trackAddsTaskBaseProperties() {
        EventLogManager.INSTANCE.init(app);
        GameUpdateInfo info = parse(FULL);
        EventLogManager.INSTANCE.initUpdateTask("t1", info);
        HashMap<String, Object> property = new HashMap<>();
        property.put("step", "download");
        property.put("task_id", "caller");
        property.put("sdk_version", "0");
        ShadowLog.clear();

        // With true, the task's base properties are merged into the caller's map in place. task_id
        // becomes "t1" from initUpdateTask and sdk_version becomes "1.4.0". appcode and
        // target_sub_channel ("sc" from the package) are added, and a caller key such as step is
        // kept.
        EventLogManager.INSTANCE.track("update_start", property, true);

        String logged = ShadowLog.getLogsForTag(EventLog.TAG).get(0).msg;
        assertTrue(logged, logged.contains("update_start"));
        assertEquals("download", property.get("step"));
        assertEquals("t1", property.get("task_id"));
        assertEquals("game", property.get("appcode"));
        assertEquals("sc", property.get("target_sub_channel"));
        assertEquals("1.4.0", property.get("sdk_version"));

        HashMap<String, Object> plain = new HashMap<>();
        // With false, no task properties are added.
        EventLogManager.INSTANCE.track("update_plain", plain, false);
        assertFalse(plain.containsKey("task_id"));
    }

    @Test
    public void answersNoUpdatePatchAndFailure() throws Exception {
        // Action 0 with no update_info still succeeds, and the estimate is 0 bytes.
        UpdateRoutes.publish("none", "{\"action\":0,\"state\":1}");
        LatestGameUpdateResult none = update("none");
        assertTrue(none.getSuccess());
        assertEquals(0, none.getUpdateInfo().getAction());
        assertEquals(0, none.getUpdateInfo().getEstimatedDownloadFileLength());

        UpdateRoutes.publish("game", PATCHED);
        GameUpdateInfo patch = update("game").getUpdateInfo();
        assertEquals(1, patch.getUpdateType());
        assertEquals(300, patch.getDownloadPatchLength());
        assertEquals(300, patch.getEstimatedDownloadPatchLength());
        assertEquals(1000, patch.getEstimatedDownloadFileLength());

        // No answer is published for this app code, so the request fails with a 404 in the message
        // and nothing is cached.
        LatestGameUpdateResult failed = update("unpublished");
        assertFalse(failed.getSuccess());
        assertTrue(failed.getMessage(), failed.getMessage().contains("404"));
        assertNull(manager.getUpdateInfo("unpublished"));
    }

    @Test
    public void transGameUpdateInfoFromJsonActions() {
        // Action -1 comes back as action 3 with an empty target version, while the app code is
        // kept.
        GameUpdateInfo gone = parse("{\"action\":-1,\"state\":0,\"update_type\":0,\"version\":\"2\"}");
        assertEquals(3, gone.getAction());
        assertEquals("game", gone.getAppCode());
        assertEquals("", gone.getTargetVersion());

        // Actions 0 and 3 are kept as given with state 2, and the target version is empty in both
        // cases.
        for (int action : new int[]{0, 3}) {
            GameUpdateInfo info = parse("{\"action\":" + action + ",\"state\":2,\"update_type\":0,\"version\":\"2\"}");
            assertEquals(action, info.getAction());
            assertEquals(2, info.getState());
            assertEquals("", info.getTargetVersion());
        }

        // A non-numeric package_size makes the parse fail. The result has action 3 and, unlike the
        // -1 case, an empty app code.
        GameUpdateInfo bad = parse(FULL.replace("\"1000\"", "\"big\""));
        assertEquals(3, bad.getAction());
        assertEquals("", bad.getAppCode());

        // update_type 2 reads update_info.custom_info instead of a package.
        assertEquals("custom", parse("{\"action\":1,\"state\":0,\"update_type\":2,\"version\":\"2\","
                + "\"update_info\":{\"custom_info\":\"custom\"}}").getCustomInfo());
    }

    @Test
    public void fullPackageRecords() throws Exception {
        // A finished package of the right length: nothing left to download.
        record("done", 0, "m1", 2105, file("done.apk", 1000).getPath());
        // Worked case: the file is 1000 bytes, equal to package_size, and the md5 m1 matches, so 0
        // bytes remain and the row stays.
        GameUpdateInfo info = estimate(FULL);
        assertEquals(0, info.getEstimatedDownloadFileLength());
        assertTrue(hasRecord("done"));

        // A finished record whose file is not the package: deleted, full length again.
        db().delete("update_task", null, null);
        record("short", 0, "m1", 2105, file("short.apk", 10).getPath());
        info = estimate(FULL);
        assertEquals(1000, info.getEstimatedDownloadFileLength());
        assertFalse(hasRecord("short"));

        // A paused download with 400 bytes on disk: 600 left, record kept.
        record("part", 0, "m1", 2102, "");
        // Worked case: 400 bytes sit at the path the estimate checks for this row, so 1000 - 400 =
        // 600 bytes remain.
        file("hg_download/update_1_2_0/part_download.apk", 400);
        info = estimate(FULL);
        assertEquals(600, info.getEstimatedDownloadFileLength());
        assertTrue(hasRecord("part"));

        // A download with nothing on disk: the estimate equals the full length, record deleted.
        db().delete("update_task", null, null);
        // This row has no file at its own path; the 400-byte file from the previous case belongs
        // to a different task id.
        record("empty", 0, "m1", 2102, "");
        assertEquals(1000, estimate(FULL).getEstimatedDownloadFileLength());
        assertFalse(hasRecord("empty"));
    }

    @Test
    public void patchRecords() throws Exception {
        // The 300-byte file equals the patch size, so the patch estimate is 0. The full-package
        // estimate is still 1000.
        record("merging", 1, "p1", 2104, file("merging.patch", 300).getPath());
        GameUpdateInfo info = estimate(PATCHED);
        assertEquals(0, info.getEstimatedDownloadPatchLength());
        assertEquals(1000, info.getEstimatedDownloadFileLength());
        assertTrue(hasRecord("merging"));

        db().delete("update_task", null, null);
        // The file is 299 bytes, one short of the 300-byte patch, so the row is deleted and the
        // full 300 bytes count again.
        record("broken", 1, "p1", 2208, file("broken.patch", 299).getPath());
        record("done", 1, "p1", 2105, file("done.apk", 300).getPath());
        info = estimate(PATCHED);
        assertEquals(300, info.getEstimatedDownloadPatchLength());
        assertFalse(hasRecord("broken"));
        // A finished patch task is measured against the full package length.
        assertFalse(hasRecord("done"));

        record("part", 1, "p1", 2102, "");
        // Worked case: 100 bytes are on disk, so 300 - 100 = 200 bytes of patch remain.
        file("hg_download/update_1_2_1/part_patch", 100);
        info = estimate(PATCHED);
        assertEquals(200, info.getEstimatedDownloadPatchLength());
    }
}
