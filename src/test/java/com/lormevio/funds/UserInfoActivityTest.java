/*
 * Drives UserInfoActivity under Robolectric against a TestServer rule that answers with queued
 * JSON replies. The tests check that cached profile values show before the /user_info refresh,
 * that the nickname page writes its value back, and that head photos from the album or the camera
 * are size-checked, cut, turned and uploaded as a multipart icon part. setUp stores a login and
 * registers an Otto subscriber that collects HeadPhotoChangedEvent posts into mEvents; tearDown
 * unregisters it and destroys the hosts kept by FundMainToolbarFragmentTest. The helpers open,
 * choose, addApp, writeJpeg and iconPart carry each test from a click, through permission prompts
 * and activity results, to the recorded request. A reply must be queued before the request it
 * answers is awaited.
 */
package com.lormevio.funds;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormevio.TestServer;
import com.lormevio.busevents.HeadPhotoChangedEvent;
import com.lormevio.common.BusProvider;
import com.lormevio.ui.RefreshLayout;
import com.lormevio.utils.LoginHelper;
import com.lormevio.utils.Utility;
import com.squareup.okhttp.mockwebserver.RecordedRequest;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bitmaps are decoded, cropped, turned and encoded by Robolectric's native graphics (real Skia). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoActivityTest {

    /**
     * Canned successful profile reply: code 1, an empty icon, and the mobile number and nickname
     * that the tests later find on screen and in shared preferences.
     */
    private static final String INFO = "{\"code\":1,\"results\":{\"CICON\":\"\",\"CMOBILENO\":\"13900000000\",\"userNickName\":\"阿金\"}}";

    @Rule
    public TestServer server = new TestServer();

    private final android.app.Application app = RuntimeEnvironment.getApplication();
    private final List<Object> mEvents = new ArrayList<>();
    /**
     * Registered on the shared bus in setUp. Each HeadPhotoChangedEvent is appended, so the album
     * test can count uploads: one event after the code 1 reply, and still one after the failing
     * reply.
     */
    private final Object mSubscriber = new Object() {
        @Subscribe
        public void onHeadPhoto(HeadPhotoChangedEvent event) {
            mEvents.add(event);
        }
    };

    @Before
    public void setUp() {
        // Stores a login before each test. OkhttpUtilsTest shows that these two preferences are
        // appended to every posted form.
        Utility.setSpData(app, "appId", "A1");
        Utility.setSpData(app, "accessToken", "T1");
        BusProvider.getEventBus().register(mSubscriber);
    }

    @After
    public void tearDown() {
        BusProvider.getEventBus().unregister(mSubscriber);
        // Destroys the activity hosts kept by the launcher test so they do not carry over into the
        // next test.
        FundMainToolbarFragmentTest.destroyHosts();
    }

    /**
     * Queues the reply first, then builds and resumes the activity and waits for the
     * pull-to-refresh spinner to stop. It then consumes the recorded /user_info request, so later
     * takeRequest calls see only the requests the test itself triggers.
     */
    private UserInfoActivity open(String reply) throws Exception {
        server.reply(reply);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        RefreshLayout refresh = (RefreshLayout) activity.findViewById(R.id.usercenter_refresh_layout);
        TestServer.idleUntil(() -> !refresh.isRefreshing());
        server.takeRequest();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openShowsTheCacheThenRefreshesFromTheServer() throws Exception {
        // A number cached before launch must appear on screen before any reply arrives.
        Utility.setSpData(app, UserInfoActivity.LOCAL_USER_INFO_MOBILENO_KEY, "13800000000");
        // The default photo name is already stored before the activity is built and is one of six
        // resources, for example gjj_default_photo_4.
        String photoName = Utility.getSpData(app, UserInfoActivity.LOCAL_USER_INFO_DEFAULT_PHOTO_KEY);
        assertTrue(photoName, photoName.matches("gjj_default_photo_[1-6]"));

        // the server holds its reply until one is queued, so the cached values show first
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("13800000000", text(activity, R.id.usercenter_mobilenumber));
        // "-" is the placeholder shown while no nickname is cached.
        assertEquals("-", text(activity, R.id.usercenter_nickname));
        ImageView photo = (ImageView) activity.findViewById(R.id.usercenter_photo);
        // The photo must have been created from the drawable whose resource id matches the stored
        // name, not merely from any image.
        assertEquals(app.getResources().getIdentifier(photoName, "drawable", app.getPackageName()),
                shadowOf(photo.getDrawable()).getCreatedFromResId());

        server.reply(INFO);
        RefreshLayout refresh = (RefreshLayout) activity.findViewById(R.id.usercenter_refresh_layout);
        // Polls both the spinner and the nickname text, so the asserts below cannot run in the gap
        // between the refresh ending and the reply being shown.
        TestServer.idleUntil(() -> !refresh.isRefreshing() && !"-".equals(text(activity, R.id.usercenter_nickname)));
        assertEquals("/user_info", server.takeRequest().getPath());
        assertEquals("13900000000", text(activity, R.id.usercenter_mobilenumber));
        assertEquals("阿金", text(activity, R.id.usercenter_nickname));
        assertEquals("13900000000", Utility.getSpData(app, UserInfoActivity.LOCAL_USER_INFO_MOBILENO_KEY));
        assertEquals("阿金", Utility.getSpData(app, UserInfoActivity.LOCAL_USER_NICKNAME));

        // Clears earlier toasts so that the toast checked below can only come from this second
        // open.
        ShadowToast.reset();
        // A code 0 reply is treated as an error: the friendly error toast shows, and the nickname
        // saved by the first refresh stays on screen.
        UserInfoActivity again = open("{\"code\":0,\"desc\":\"\"}");
        assertEquals(app.getString(R.string.gjj_friendly_error_toast), ShadowToast.getTextOfLatestToast());
        assertEquals("阿金", text(again, R.id.usercenter_nickname));
    }

    @Test
    public void nicknameRowOpensTheNicknamePageAndSavingShowsTheNewName() throws Exception {
        UserInfoActivity activity = open(INFO);
        activity.findViewById(R.id.usercenter_nickname_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserNicknameActivity.class.getName(), intent.getComponent().getClassName());

        // The nickname page is built from the captured intent and is expected to start with the
        // current nickname in its edit field.
        UserNicknameActivity page = Robolectric.buildActivity(UserNicknameActivity.class, intent).setup().get();
        TextView edit = (TextView) page.findViewById(R.id.nickname_edit);
        assertEquals("阿金", edit.getText().toString());
        // A whitespace-only name counts as empty: saving shows a toast and the page stays open.
        edit.setText(" ");
        page.findViewById(R.id.nickname_save).performClick();
        assertEquals(app.getString(R.string.gjj_user_nickname_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());

        edit.setText("小金");
        page.findViewById(R.id.nickname_save).performClick();
        assertTrue(page.isFinishing());
        // After the page finishes, the first activity shows the new name and the preference holds
        // it.
        assertEquals("小金", text(activity, R.id.usercenter_nickname));
        assertEquals("小金", Utility.getSpData(app, UserInfoActivity.LOCAL_USER_NICKNAME));
    }

    /**
     * Opens the change-photo dialog and clicks one list item; the tests use item 0 for the camera
     * and item 1 for the album.
     */
    private void choose(UserInfoActivity activity, int item) {
        activity.findViewById(R.id.usercenter_changeheadphoto).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
    }

    /**
     * Registers a handler activity in another package for the action, and for the MIME type when
     * one is given, so that an intent with that action resolves to a handler.
     */
    private void addApp(String action, String type) throws Exception {
        ComponentName component = new ComponentName("other.app", "other.app." + action);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) {
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** Red on the left half, blue on the right, with noise so a JPEG of it is large. */
    private static File writeJpeg(File file, int width, int height, int orientation) throws Exception {
        int[] pixels = new int[width * height];
        // The fixed seed gives the same pixels on every run. The noise n is 0..39, so a left pixel
        // has red 200..239 and green and blue 0..39, and a right pixel has the reverse.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int n = random.nextInt(40);
                pixels[y * width + x] = x < width / 2 ? 0xFF000000 | (200 + n) << 16 | n << 8 | n
                        : 0xFF000000 | n << 16 | n << 8 | (200 + n);
            }
        }
        // The camera's output path may sit in a directory that does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation goes in as an EXIF tag after encoding, because Bitmap.compress writes
        // none. The rotate-90 tag is what makes the large album image come back turned.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    /** The bytes of the multipart part named icon. */
    private static byte[] iconPart(RecordedRequest request) {
        // Decoding as ISO-8859-1 maps each byte to one char, so string indexes equal byte offsets
        // in body. The data starts after the blank line that follows the name="icon" header and
        // ends at the CRLF before the next boundary. The boundary value comes from the
        // Content-Type header.
        byte[] body = request.getBody().readByteArray();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"icon\"")) + 4;
        String boundary = "\r\n--" + request.getHeader("Content-Type").split("boundary=")[1];
        return Arrays.copyOfRange(body, start, text.indexOf(boundary, start));
    }

    private static boolean isRed(int color) {
        // True when red is above 150 and blue below 100. That holds for a left-half pixel such as
        // red 220, blue 15, and fails for a right-half pixel.
        return (color >> 16 & 0xFF) > 150 && (color & 0xFF) < 100;
    }

    @Test
    public void albumPhotoIsCheckedCutTurnedAndUploaded() throws Exception {
        UserInfoActivity activity = open(INFO);
        ShadowActivity shadow = shadowOf(activity);
        addApp(Intent.ACTION_PICK, "image/*");

        // The album needs the storage permission first. The only entry started for a result
        // carries the permission request's own code, so no album intent has been started yet.
        choose(activity, 1);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertEquals(asked.requestCode, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());
        // The results array holds two grants, so the request is expected to name two permissions,
        // one of which is WRITE_EXTERNAL_STORAGE.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent album = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());

        File huge = new File(app.getFilesDir(), "huge.jpg");
        // 5 * 1024 * 1024 + 1 = 5242881 bytes, one byte over the 5M limit. The file is rejected
        // with the toast and no reply is queued for it.
        Files.write(huge.toPath(), new byte[5 * 1024 * 1024 + 1]);
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(huge)));
        assertEquals("图片尺寸不能超过5M", ShadowToast.getTextOfLatestToast());

        // A 120x90 image is small enough that its bytes go up unchanged despite the rotate-90 tag,
        // so the icon part equals the file.
        File small = writeJpeg(new File(app.getFilesDir(), "small.jpg"), 120, 90, ExifInterface.ORIENTATION_ROTATE_90);
        server.reply("{\"code\":1}");
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
        RecordedRequest upload = server.takeRequest();
        assertEquals("/upload_icon", upload.getPath());
        assertArrayEquals(Files.readAllBytes(small.toPath()), iconPart(upload));
        // The success event is posted asynchronously, so the test waits for it before checking the
        // toast.
        TestServer.idleUntil(() -> mEvents.size() == 1);
        assertEquals("头像上传成功!", ShadowToast.getTextOfLatestToast());

        // A noisy 800x600 JPEG at quality 100 is above 200 * 1024 = 204800 bytes, which sends it
        // down the cut, turn and re-encode path.
        File large = writeJpeg(new File(app.getFilesDir(), "large.jpg"), 800, 600, ExifInterface.ORIENTATION_ROTATE_90);
        assertTrue(large.length() > 200 * 1024);
        server.reply("{\"code\":0,\"desc\":\"上传失败\"}");
        shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(large)));
        byte[] sent = iconPart(server.takeRequest());
        // The re-encoded upload fits in 204800 bytes and decodes as a 199 by 199 square.
        assertTrue(sent.length <= 200 * 1024);
        Bitmap square = BitmapFactory.decodeByteArray(sent, 0, sent.length);
        assertEquals(199, square.getWidth());
        assertEquals(199, square.getHeight());
        // turned a quarter clockwise: the left (red) half is now on top
        assertTrue(isRed(square.getPixel(100, 20)));
        assertFalse(isRed(square.getPixel(100, 180)));
        // On a code 0 reply, the reply's desc shows as the toast and no second event is posted.
        TestServer.idleUntil(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, mEvents.size());
    }

    /** The phone's media scanner: Android 11+ hands it the camera's file:// output (scanFile) for an app targeting 25. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        // nothing else is asked of it
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void cameraAsksForItsPermissionThenUploadsTheFileItWrote() throws Exception {
        UserInfoActivity activity = open(INFO);
        ShadowActivity shadow = shadowOf(activity);
        // The camera output is placed in external storage, so the storage state must read as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        addApp(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // Registers MediaScanner under MediaStore.AUTHORITY so that calls to the media store reach
        // it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);

        // Without CAMERA the click only asks for it. The one entry started for a result is the
        // permission request, and no capture intent follows.
        choose(activity, 0);
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertEquals(asked.requestCode, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());

        // Granting directly and clicking again skips the prompt and starts the capture intent;
        // onRequestPermissionsResult is never called here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        choose(activity, 0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the camera app and writes a JPEG at the EXTRA_OUTPUT path the activity
        // chose.
        File photo = writeJpeg(new File(output.getPath()), 120, 90, ExifInterface.ORIENTATION_NORMAL);
        server.reply("{\"code\":1}");
        // The result carries no data, so the activity must read the file it named itself. That
        // small file goes up unchanged.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), iconPart(server.takeRequest()));
    }

    @Test
    public void launcherUserTabOpensTheLoginBoxOrTheUserInfoScreen() throws Exception {
        server.answerByPath(new java.util.HashMap<>());
        // An empty appId makes the user tab behave as logged out.
        Utility.setSpData(app, "appId", "");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        FundHomeActivity home = FundMainToolbarFragmentTest.keep(Robolectric.buildActivity(FundHomeActivity.class));
        LinearLayout tabs = (LinearLayout) home.findViewById(R.id.home_tabs);
        // The user tab is the last child of the tab row.
        TextView userTab = (TextView) tabs.getChildAt(tabs.getChildCount() - 1);
        assertEquals("我的", userTab.getText().toString());

        userTab.performClick();
        // Idling the main looper runs the posted work before the login box fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(LoginHelper.TAG_LOGIN_BOX));
        // While logged out, the tab shows the login box and starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());

        // With an appId stored, the same tab starts UserInfoActivity instead.
        Utility.setSpData(app, "appId", "A1");
        userTab.performClick();
        assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
