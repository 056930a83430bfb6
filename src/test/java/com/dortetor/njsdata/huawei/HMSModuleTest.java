/*
 * Checks how the analytics module turns its JS arguments into calls on the HiAnalytics stub, which
 * logs each under the tag "HiAnalytics". Every test reads those log lines, so the setup clears the
 * log after the module is built and each count starts from zero.
 */
package com.dortetor.njsdata.huawei;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class HMSModuleTest {
  private HMSModule module;

  @Before
  public void startApp() {
    SoLoader.setInTestMode();
    module = (HMSModule) new HMSPackage()
        .createNativeModules(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    // Without this, anything logged while the app and module start would be counted in reports().
    ShadowLog.clear();
  }

  private static List<String> reports() {
    List<String> reports = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HiAnalytics")) reports.add(item.msg);
    return reports;
  }

  private static String lastReport() {
    List<String> reports = reports();
    // Throws when nothing was logged, which makes a missing report fail the test.
    return reports.get(reports.size() - 1);
  }

  @Test
  public void reportPoliciesFollowTheSettingString() {
    // Fields in order: launch flag, background flag, scheduled seconds, cache threshold.
    module.setReportPolicies("true,true,120,50");
    String policies = lastReport();
    assertTrue(policies.contains("ON_APP_LAUNCH_POLICY"));
    assertTrue(policies.contains("ON_MOVE_BACKGROUND_POLICY"));
    assertTrue(policies.contains("ON_SCHEDULED_TIME_POLICY 120"));
    assertTrue(policies.contains("ON_CACHE_THRESHOLD_POLICY 50"));

    module.setReportPolicies("");
    // An empty setting logs nothing, so only the first report is there.
    assertEquals(1, reports().size());

    module.setReportPolicies("false,false,soon,many");
    policies = lastReport();
    assertFalse(policies.contains("ON_APP_LAUNCH_POLICY"));
    assertFalse(policies.contains("ON_MOVE_BACKGROUND_POLICY"));
    // Values that are not numbers fall back to 600 seconds and a threshold of 30.
    assertTrue(policies.contains("ON_SCHEDULED_TIME_POLICY 600"));
    assertTrue(policies.contains("ON_CACHE_THRESHOLD_POLICY 30"));
  }

  @Test
  public void userAndPageSettingsReachTheAnalytics() {
    module.setUserId("u1");
    module.setUserProfile("city", "Beijing");
    module.pageStart("Home", "MainActivity");
    module.pageEnd("Home");
    assertEquals(Arrays.asList("userId u1", "userProfile city=Beijing",
        "pageStart Home MainActivity", "pageEnd Home"), reports());
  }

  @Test
  public void eventCarriesTypedParametersOrNothingWhenMalformed() {
    module.sendHMSEvent("buy", "[{\"type\":\"string\",\"key\":\"s\",\"value\":\"tea\"},"
        + "{\"type\":\"int\",\"key\":\"n\",\"value\":3},"
        + "{\"type\":\"long\",\"key\":\"l\",\"value\":12345678901},"
        + "{\"type\":\"float\",\"key\":\"f\",\"value\":1.0000000001},"
        + "{\"type\":\"double\",\"key\":\"d\",\"value\":2.5},"
        + "{\"type\":\"boolean\",\"key\":\"b\",\"value\":true},"
        + "{\"type\":\"date\",\"key\":\"x\",\"value\":1}]");
    // The trailing space lets every parameter, the last included, be matched with a space on each
    // side.
    String event = lastReport() + " ";
    assertTrue(event.startsWith("event buy "));
    // 12345678901 is above the int limit 2147483647, and 1.0000000001 would print as 1.0 if held
    // as a 32-bit float, so both must keep all their digits.
    for (String param : new String[] {" s=tea ", " n=3 ", " l=12345678901 ", " f=1.0000000001 ",
        " d=2.5 ", " b=true "}) {
      assertTrue(param, event.contains(param));
    }
    // A type the module does not know, such as "date", is left out of the event.
    assertFalse(event.contains(" x="));

    module.sendHMSEvent("buy", "not json");
    // Text that is not JSON sends no event at all.
    assertEquals(1, reports().size());
  }

  @Test
  public void aaidAndProfilesCallBackWithSuccess() {
    List<Object[]> calls = new ArrayList<>();
    module.getAAID(calls::add);
    module.getAAID(calls::add);
    module.getUserProfiles(true, calls::add);
    assertEquals(200, calls.get(0)[0]);
    assertFalse(((String) calls.get(0)[1]).isEmpty());
    // The stub stores the id in preferences, so a second call returns the same status and id.
    assertArrayEquals(calls.get(0), calls.get(1));
    assertArrayEquals(new Object[] {200, "userProfiles"}, calls.get(2));
  }
}
