/*
 * Exercises TencentSms as a caller would: each test builds a sender through sms(), calls one send
 * method, then checks the returned result and the last line SmsServer recorded. The @BeforeClass
 * start must run first, because every send reaches that server over HTTPS. TencentSms.singleton
 * hands back one shared instance, so each sms() call reconfigures it, and a test must call sms()
 * right before it sends. DELIVERED is shared by all tests and only grows, so each check reads its
 * newest entry.
 */
import com.github.qcloudsms.SmsMultiSenderResult;
import com.github.qcloudsms.SmsSingleSenderResult;
import com.github.qcloudsms.SmsVoicePromptSenderResult;
import com.github.qcloudsms.SmsVoiceVerifyCodeSenderResult;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

/**
 * Sends through TencentSms as a caller would, against the SmsServer stand-in in this JVM.
 */
public class TencentSmsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SmsServer.start();
    }

    /**
     * Builds the config every test uses: app key, voice play count 3 and one template named
     * welcome (id 1234, sign Acme, region 852), which the template tests look up by that name.
     */
    private static TencentSms sms(int appid) {
        SmsConfig.Template template = new SmsConfig.Template();
        template.templateId = 1234;
        template.smsSign = "Acme";
        template.region = "852";
        SmsConfig config = new SmsConfig();
        config.setAppid(appid);
        config.setAppKey("key");
        config.setVoicePlayTime(3);
        config.setConfigs(Collections.singletonMap("welcome", template));
        return TencentSms.singleton(config);
    }

    /**
     * Reads the newest DELIVERED entry; this holds only while sends are not concurrent, and it
     * throws if nothing has been delivered yet.
     */
    private static String lastDelivered() {
        return SmsServer.DELIVERED.get(SmsServer.DELIVERED.size() - 1);
    }

    @Test
    public void sendSingleSmsWrapsSignatureAndDefaultsNationCode() {
        SmsSingleSenderResult result = sms(1400).sendSingleSms("13800000000", "hi", "Acme", null);
        assertEquals(0, result.result);
        // A null nation code falls back to 86, and the sign is wrapped as 【Acme】 in front of the
        // text.
        assertEquals("1400 86 13800000000 【Acme】 hi", lastDelivered());
        sms(1400).sendSingleSms("91234567", "hi", "Acme", "852");
        assertEquals("1400 852 91234567 【Acme】 hi", lastDelivered());
    }

    @Test
    public void sendSingleSmsWithTemplateSendsTemplateFields() {
        SmsSingleSenderResult result = sms(1400).sendSingleSmsWithTemplate("welcome", "91234567", new String[]{"5678", "5"});
        assertEquals(0, result.result);
        // Region 852 comes from the welcome template, not from an argument.
        assertEquals("1400 852 91234567 template 1234 [\"5678\",\"5\"] sign Acme", lastDelivered());
    }

    @Test
    public void multiSendReachesEveryNumber() {
        SmsMultiSenderResult result = sms(1400).multiSend(new String[]{"13800000001", "13800000002"}, "hi", "Acme", null);
        assertEquals(0, result.result);
        assertEquals(2, result.details.size());
        assertEquals("13800000002", result.details.get(1).mobile);
    }

    @Test(expected = AssertionError.class)
    public void multiSendRefusesNoNumbers() {
        sms(1400).multiSend(new String[0], "hi", "Acme", null);
    }

    @Test
    public void multiSendWithTemplateReachesEveryNumber() {
        // The nulls leave the template's region 852 in place, and the second number is the last
        // one delivered.
        SmsMultiSenderResult result = sms(1400).multiSendWithTemplate("welcome", new String[]{"91234567", "91234568"},
            null, null, new String[]{"5678"}, null);
        assertEquals(0, result.result);
        assertEquals(2, result.details.size());
        assertEquals("1400 852 91234568 template 1234 [\"5678\"] sign Acme", lastDelivered());
    }

    @Test
    public void smsVoiceVerifyCodeSendPlaysConfiguredTimes() {
        SmsVoiceVerifyCodeSenderResult result = sms(1400).smsVoiceVerifyCodeSend("13800000000", "5678", null);
        assertFalse(result.callid.isEmpty());
        // The play count 3 comes from setVoicePlayTime in sms(), not from this call.
        assertEquals("1400 86 13800000000 5678 playtimes 3", lastDelivered());
    }

    @Test
    public void smsVoicePromptSendPlaysConfiguredTimes() {
        SmsVoicePromptSenderResult result = sms(1400).smsVoicePromptSend("13800000000", "hello", null);
        assertEquals(0, result.result);
        assertFalse(result.callid.isEmpty());
        assertEquals("1400 86 13800000000 hello playtimes 3", lastDelivered());
    }

    @Test
    public void singletonSwapsConfigOnSharedInstance() {
        TencentSms first = sms(1400);
        TencentSms second = sms(1401);
        // The same object comes back for both configs, and the second config (appid 1401) replaced
        // the first, so even first now sends as 1401.
        assertSame(first, second);
        first.sendSingleSms("13800000000", "hi", "Acme", null);
        assertEquals("1401 86 13800000000 【Acme】 hi", lastDelivered());
    }
}
