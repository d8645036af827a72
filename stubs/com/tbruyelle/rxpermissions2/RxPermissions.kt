// Stand-in for the RxPermissions library, which no registry here serves: the members the app calls.
package com.tbruyelle.rxpermissions2

import android.app.Activity
import android.app.Fragment
import android.content.pm.PackageManager.PERMISSION_GRANTED
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Has no permission name, unlike RxPermissions' Permission, which also carries the name.
 */
class Permission(val granted: Boolean, val shouldShowRequestPermissionRationale: Boolean)

class RxPermissions(private val activity: Activity) {

    fun requestEachCombined(vararg permissions: String): Observable<Permission> {
        val missing = permissions.filter { activity.checkSelfPermission(it) != PERMISSION_GRANTED }
        if (missing.isEmpty()) return Observable.just(Permission(true, false))
        val fragment = RxPermissionsFragment()
        activity.fragmentManager.beginTransaction().add(fragment, null).commitNow()
        fragment.requestPermissions(missing.toTypedArray(), 42)
        return fragment.result
    }
}

class RxPermissionsFragment : Fragment() {

    internal val result = PublishSubject.create<Permission>()

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val refused = permissions.filterIndexed { i, _ -> grantResults[i] != PERMISSION_GRANTED }
        fragmentManager.beginTransaction().remove(this).commit()
        result.onNext(Permission(permissions.isNotEmpty() && refused.isEmpty(), refused.any { shouldShowRequestPermissionRationale(it) }))
        result.onComplete()
    }
}
