// Stand-in for the Matisse picker, which no registry here serves: its picker shows no thumbnails.
package com.zhihu.matisse.engine.impl

/**
 * Empty here, unlike Matisse's GlideEngine, which loads images with Glide.
 */
class GlideEngine
