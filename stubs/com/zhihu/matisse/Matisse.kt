// Stand-in for the Matisse gallery picker, which no registry here serves: the calls the app makes, and a plain picker.
package com.zhihu.matisse

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore.Images.Media
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import com.zhihu.matisse.engine.impl.GlideEngine
import com.zhihu.matisse.internal.entity.CaptureStrategy

private const val EXTRA_MIME_TYPES = "mime_types"
private const val EXTRA_MAX_SELECTABLE = "max_selectable"
private const val EXTRA_PATHS = "paths"

enum class MimeType(val mimeType: String) {
    JPEG("image/jpeg"), PNG("image/png"), BMP("image/x-ms-bmp"), WEBP("image/webp");

    companion object {
        fun ofImageWithoutGif() = setOf(JPEG, PNG, BMP, WEBP)
    }
}

class Matisse private constructor(private val activity: Activity) {

    fun choose(mimeTypes: Set<MimeType>) = SelectionCreator(activity, mimeTypes)

    companion object {
        fun from(activity: Activity) = Matisse(activity)

        fun obtainPathResult(data: Intent?): List<String>? = data?.getStringArrayListExtra(EXTRA_PATHS)
    }
}

class SelectionCreator(private val activity: Activity, private val mimeTypes: Set<MimeType>) {
    private var maxSelectable = 1

    fun maxSelectable(max: Int) = apply { maxSelectable = max }
    /**
     * These setters ignore their argument and return this, unlike Matisse, whose builder stores
     * each setting for its picker.
     */
    fun showSingleMediaType(enable: Boolean) = this
    fun countable(enable: Boolean) = this
    fun capture(enable: Boolean) = this
    fun captureStrategy(strategy: CaptureStrategy) = this
    fun gridExpectedSize(size: Int) = this
    fun restrictOrientation(orientation: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun imageEngine(engine: GlideEngine) = this
    /**
     * The listener is never called here, unlike Matisse, which calls it as the selection changes.
     */
    fun setOnSelectedListener(listener: (List<Uri>, List<String>) -> Unit) = this
    fun originalEnable(enable: Boolean) = this
    fun maxOriginalSize(size: Int) = this
    fun autoHideToolbarOnSingleTap(enable: Boolean) = this
    fun setOnCheckedListener(listener: (Boolean) -> Unit) = this

    fun forResult(requestCode: Int) = activity.startActivityForResult(Intent(activity, MatisseActivity::class.java)
        .putStringArrayListExtra(EXTRA_MIME_TYPES, ArrayList(mimeTypes.map { it.mimeType }))
        .putExtra(EXTRA_MAX_SELECTABLE, maxSelectable), requestCode)
}

/**
 * A plain list of file paths with a done button, unlike Matisse's thumbnail grid.
 */
class MatisseActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mimeTypes = intent.getStringArrayListExtra(EXTRA_MIME_TYPES)!!
        val max = intent.getIntExtra(EXTRA_MAX_SELECTABLE, 1)
        val paths = ArrayList<String>()
        val picked = ArrayList<String>()
        contentResolver.query(Media.EXTERNAL_CONTENT_URI, arrayOf(Media.DATA),
            Media.MIME_TYPE + " IN (" + mimeTypes.joinToString { "?" } + ")", mimeTypes.toTypedArray(), null
        )?.use { while (it.moveToNext()) paths.add(it.getString(0)) }
        val list = ListView(this)
        list.id = android.R.id.list
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, paths)
        list.setOnItemClickListener { _, _, position, _ ->
            if (!picked.remove(paths[position])) {
                if (max == 1) picked.clear()
                if (picked.size < max) picked.add(paths[position])
            }
            paths.forEachIndexed { i, path -> list.setItemChecked(i, path in picked) }
        }
        val done = Button(this)
        done.id = android.R.id.button1
        done.text = "确定"
        done.setOnClickListener {
            setResult(RESULT_OK, Intent().putStringArrayListExtra(EXTRA_PATHS, picked))
            finish()
        }
        list.addFooterView(done)
        setContentView(list)
    }
}
