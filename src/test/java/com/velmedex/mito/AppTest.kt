/*
 * Drives the app end to end under Robolectric. Each test launches screens from the intents the app
 * itself starts, clicks views by id and feeds activity results back, so home, settings, picker,
 * editor, collage and result screens are checked together. Photos are solid-colour bitmaps written
 * into FakeMediaProvider so the picker lists them.
 */
package com.velmedex.mito

import android.Manifest.permission.*
import android.app.*
import android.app.Activity.*
import android.content.*
import android.content.pm.*
import android.content.pm.PackageManager.*
import android.graphics.*
import android.graphics.Bitmap.CompressFormat.JPEG
import android.net.Uri
import android.provider.MediaStore.*
import android.view.View
import android.widget.*
import com.velmedex.edit.EditImageActivity
import com.velmedex.puzzle.PuzzleActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.FakeMediaProvider
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class AppTest {

    private val app = RuntimeEnvironment.getApplication()
    // Built on first use; JUnit makes a new instance per test, so each test gets a fresh home.
    private val home by lazy { launch(Intent(app, MainActivity::class.java)) }

    @Test
    fun launcherOpensImmersiveHomeWhereFirstBackAsksForASecond() {
        val home = launch(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(home is MainActivity && home.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN != 0)
        // The first back press only asks by toast for a second one.
        home.onBackPressed()
        assertEquals("再按一次退出程序", toast())
    }

    @Test
    fun settingsOpenStoreTellStatusAndClose() {
        val setting = launch(click(home, R.id.rl_setting))
        click(setting, R.id.tv_feed_back)
        assertEquals("该功能暂未开放", toast())
        click(setting, R.id.tv_version_update)
        assertEquals("当前版本已是最新", toast())
        assertEquals("market://details?id=com.makar.camera", click(setting, R.id.tv_high_opinion).dataString)
        click(setting, R.id.rl_back)
        assertTrue(setting.isFinishing)
    }

    @Test
    fun recordTakesPhotoThroughFileProviderForTheEditor() {
        // Granting up front makes the permission request pass at once, so the click goes straight
        // to the camera intent.
        grant()
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Capture" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(ACTION_IMAGE_CAPTURE), camera)
        val request = click(home, R.id.record)
        // Writes a 40x20 photo to the EXTRA_OUTPUT uri, as a camera would, before answering
        // RESULT_OK.
        app.contentResolver.openOutputStream(request.getParcelableExtra<Uri>(EXTRA_OUTPUT)!!)!!.use { photo(40, 0).compress(JPEG, 90, it) }
        val editor = answer(home, request, RESULT_OK, null)
        assertEquals(EditImageActivity::class.java.name, editor.component!!.className)
        assertEquals(40 to 20, size(editor))
    }

    @Test
    fun pickedPhotoIsRotatedSavedShownAndResultScreenStartsOver() {
        // Rows 1 then 0 are clicked; the 20x40 size after one rotation shows that the red 40x20
        // photo is the one edited.
        val request = pick(home, R.id.single_album, 1, 0)
        val editor = launch(request)
        click(editor, R.id.btn_rotate)
        click(editor, R.id.btn_save)
        val resultRequest = shown(home, request, editor)
        assertEquals(20 to 40, size(resultRequest))
        val result = launch(resultRequest)
        assertNotNull(result.findViewById<ImageView>(R.id.iv_result).drawable)
        // The result screen runs the same pick and edit; it hands the editor's RESULT_OK on to its
        // caller and closes.
        val editRequest = pick(result, R.id.single_album, 1)
        val editorAgain = launch(editRequest)
        click(editorAgain, R.id.btn_save)
        answer(result, editRequest, RESULT_OK, shadowOf(editorAgain).resultIntent)
        assertTrue(result.isFinishing)
        // Home then receives that result and opens a new result screen for the same path.
        shown(home, resultRequest, result)
    }

    @Test
    fun pickedPhotosAreJoinedInOrderAtScreenWidthAndShown() {
        val request = pick(home, R.id.multi_album, 1, 0)
        // Picks come back in click order, blue 20x20 then red 40x20; the empty path added between
        // them can't be decoded and must be skipped.
        request.getStringArrayListExtra("paths")!!.add(1, "")
        val puzzle = launch(request)
        click(puzzle, R.id.btn_save)
        val collage = BitmapFactory.decodeFile(shown(home, request, puzzle).getStringExtra("path"))
        val width = app.resources.displayMetrics.widthPixels
        // Heights are the width for the square photo and half of it for the 2:1 one, e.g. 1080 +
        // 540 = 1620 on a 1080-wide screen.
        assertEquals(width to width * 3 / 2, collage.width to collage.height)
        assertTrue(Color.blue(collage.getPixel(0, 0)) > 200) // picked first, on top
    }

    @Test
    fun unreadablePhotosCloseEditorAndCollageWithoutResult() {
        EditImageActivity.start(home, "", 1001)
        PuzzleActivity.startPuzzle(home, arrayListOf(""), 1002)
        // Both screens are started up front; each fails to decode its empty path and finishes.
        repeat(2) { assertTrue(launch(next(home)).isFinishing) }
    }

    @Test
    fun refusedPermissionsAskAgainWhileAskableElseOnlyInform() {
        for (screen in listOf(MainActivity::class.java, ResultActivity::class.java)) {
            val activity = launch(Intent(app, screen))
            assertEquals("需要授予部分权限", refuse(activity, true))
            // Askable: the dialog's button clicks record again, which starts a new permission
            // request.
            assertEquals(ACTION_REQUEST_PERMISSIONS, next(activity).action)
            assertEquals("您禁止了权限", refuse(activity, false))
            // Not askable: the button only closes the dialog, so next gives an empty Intent with
            // no action.
            assertNull(next(activity).action)
        }
    }

    private fun launch(intent: Intent) =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    // Pops the next intent the screen started, or an empty Intent when there is none, so callers
    // can read its fields without null checks.
    private fun next(screen: Activity) = shadowOf(screen).nextStartedActivity ?: Intent()

    private fun click(screen: Activity, view: Int): Intent {
        screen.findViewById<View>(view).performClick()
        return next(screen)
    }

    // Delivers a result for the request as if its target had finished, then returns what the
    // screen started in reply.
    private fun answer(screen: Activity, request: Intent, code: Int, data: Intent?): Intent {
        shadowOf(screen).receiveResult(request, code, data)
        return next(screen)
    }

    private fun grant() = shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE)

    // A solid bitmap 20 pixels high, so width 40 gives 2:1 and width 20 a square.
    private fun photo(width: Int, color: Int) = Bitmap.createBitmap(IntArray(width * 20) { color }, width, 20, Bitmap.Config.ARGB_8888)

    private fun size(screen: Intent) = BitmapFactory.decodeFile(screen.getStringExtra("path")).let { it.width to it.height }

    private fun toast(): String {
        ShadowLooper.idleMainLooper()
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(android.R.id.message).text.toString()
    }

    private fun pick(screen: Activity, view: Int, vararg rows: Int): Intent {
        grant()
        Robolectric.setupContentProvider(FakeMediaProvider::class.java, AUTHORITY)
        for (photo in listOf(photo(40, Color.RED), photo(20, Color.BLUE))) {
            val uri = app.contentResolver.insert(Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply { put("mime_type", "image/jpeg") })
            app.contentResolver.openOutputStream(uri!!)!!.use { photo.compress(JPEG, 90, it) }
        }
        val request = click(screen, view)
        val picker = launch(request)
        val list = picker.findViewById<ListView>(android.R.id.list)
        // Two photos plus the footer done button.
        assertEquals(3, list.count)
        rows.forEach { list.performItemClick(null, it, 0) }
        click(picker, android.R.id.button1)
        return answer(screen, request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    private fun shown(home: Activity, request: Intent, screen: Activity): Intent {
        // Checks that home answered the screen's result by opening ResultActivity with the saved
        // path.
        val result = answer(home, request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(shadowOf(screen).resultIntent.getStringExtra("result_path"), result.getStringExtra("path"))
        return result
    }

    private fun refuse(screen: Activity, askable: Boolean): String {
        // Only READ_PHONE_STATE's rationale flag is set; one askable permission is enough to make
        // the combined answer askable.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, askable)
        val request = click(screen, R.id.record)
        // The request intent itself, with all three results set to denied, serves as the
        // permission answer.
        answer(screen, request, RESULT_OK, request.putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(3) { PERMISSION_DENIED }))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(dialog).message.toString()
    }
}
