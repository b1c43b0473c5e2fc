/*
 * Checks that the settings screen, opened before the user has agreed to the privacy terms, keeps
 * the input-settings row but leaves out the dictionary, voice and update-check rows.
 */
package com.tencent.qqpinyin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.qqpinyin.util.PrivacyStateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityPrivacyTest {

    /** No update check may reach the network: the agreement it needs is withheld. */
    @Before
    public void setUp() {
        PrivacyStateUtils.saveAgreeInputProtocol(RuntimeEnvironment.getApplication(), false, false);
    }

    /**
     * Looks the row up by the key string behind the resource. A row that was removed or never
     * added gives null, so this returns false.
     */
    private static boolean listed(SettingsActivity a, int keyRes) {
        return a.getPreferenceScreen().findPreference(a.getString(keyRes)) != null;
    }

    @Test
    public void withoutThePrivacyAgreementOnlyTheBasicRowsAreOffered() {
        // setup() takes the activity through create, start and resume, so the rows are final
        // before they are checked.
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(listed(a, R.string.main_set_input_set_key));
        assertFalse(listed(a, R.string.main_set_dict_manager_set_key));
        assertFalse(listed(a, R.string.main_set_voice_set_key));
        assertFalse(listed(a, R.string.main_set_check_update_set_key));
    }
}
