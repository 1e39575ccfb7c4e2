/*
 * Tests AndroidResources.getMetaValue against application meta-data that the test writes through
 * Robolectric's package manager after the activity is set up. The static packageName and
 * sMetaDatas are cleared first, so values left by another test are not used.
 */
package io.dcloud.uniapp.ui.temporary

import android.os.Bundle
import io.dcloud.uniapp.appframe.activity.UniPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AndroidResourcesTest {
    @Test
    fun metaValuesOfTheApplicationAreReadOnceTheRuntimeHasStarted() {
        AndroidResources.packageName = null
        AndroidResources.sMetaDatas = null
        val activity = Robolectric.buildActivity(UniPageActivity::class.java).setup().get()
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).applicationInfo!!.metaData =
            Bundle().apply {
                putString("channel", "beta")
                putInt("build", 7)
                putString("empty", "")
            }
        // An int comes back as its text, "7"; an empty string and a missing key both give null.
        assertEquals(listOf("beta", "7", null, null), listOf("channel", "build", "empty", "missing").map { AndroidResources.getMetaValue(it) })
    }
}
