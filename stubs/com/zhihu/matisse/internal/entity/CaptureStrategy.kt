// Stand-in for the Matisse picker, which no registry here serves: its picker takes no photos.
package com.zhihu.matisse.internal.entity

class CaptureStrategy(val isPublic: Boolean, val authority: String, val directory: String)
