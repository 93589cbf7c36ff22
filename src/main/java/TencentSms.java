/*
 * Sends text SMS, templated SMS and voice messages through the qcloudsms client library, using one
 * shared instance and the SmsConfig it holds. A caller first passes a config to
 * singleton(SmsConfig). Each send method then builds a fresh sender by reflection from the stored
 * appid and key, calls it and returns its result. Every send method catches the library and
 * reflection exceptions, prints the stack trace and returns null, so callers must check for null.
 */
import com.github.qcloudsms.SmsBase;
import com.github.qcloudsms.SmsMultiSender;
import com.github.qcloudsms.SmsMultiSenderResult;
import com.github.qcloudsms.SmsSingleSender;
import com.github.qcloudsms.SmsSingleSenderResult;
import com.github.qcloudsms.SmsVoicePromptSender;
import com.github.qcloudsms.SmsVoicePromptSenderResult;
import com.github.qcloudsms.SmsVoiceVerifyCodeSender;
import com.github.qcloudsms.SmsVoiceVerifyCodeSenderResult;
import com.github.qcloudsms.httpclient.HTTPException;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/**
 * @Desc 需要添加github所给出的jar包
 *
 */
public class TencentSms {

    private static final  String DEFAULT_NATION_CODE = "86";

    /** The voice prompt service takes prompt type 2 only. */
    private static final int VOICE_PROMPT_TYPE = 2;

    private SmsConfig config;

    /**
     * Holder is initialised on first access, so JVM class initialisation creates the instance
     * lazily and only once.
     */
    private static  class Holder{
        private static TencentSms INSTANCE = new TencentSms();
    }

    private TencentSms() {
    }

    private void setConfig(SmsConfig config) {
        this.config = config;
    }

    @Deprecated
    public static TencentSms singleton(){
        return Holder.INSTANCE;
    }

    /**
     * Replaces the config on the shared instance, so every caller afterwards uses the most
     * recently passed config.
     */
    public static TencentSms singleton(SmsConfig smsConfig){
        Holder.INSTANCE.setConfig(smsConfig);
        return Holder.INSTANCE;
    }
    /**
     * 创建发送器的通用方法
     * @param clazz 发送器类
     * @param <T> 发送器类型， 限制继承SmsBase方便访问
     * @return 发送器
     * @throws NoSuchMethodException 不存在此方法
     * @throws IllegalAccessException 创建类时非法访问
     * @throws InvocationTargetException 反射调用时异常
     * @throws InstantiationException 创建对象实例时的异常
     */
    private <T extends SmsBase> T senderBuilder(Class<T> clazz)
        throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
        // Each call reflects on the sender's (int, String) constructor and builds a new sender, so
        // no sender is reused between sends; config must be set beforehand.
        return clazz.getConstructor(int.class,String.class).newInstance(config.getAppid(),config.getAppKey());
    }

    public SmsSingleSenderResult sendSingleSmsWithTemplate(String templateName,String phoneNumber,String[] params){
        SmsSingleSenderResult sendResult = null;
        try {
            SmsSingleSender ssender = senderBuilder(SmsSingleSender.class);
            // templateName must be a key in the config map; region, template id and signature all
            // come from that template.
            SmsConfig.Template template = config.getConfigs().get(templateName);
            sendResult = ssender.sendWithParam(template.region,phoneNumber,template.templateId,params,template.smsSign,"","");
        }catch (IOException | HTTPException | InstantiationException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e){
            e.printStackTrace();
        }
        return sendResult;
    }

    public SmsSingleSenderResult sendSingleSms(String phoneNumber,String text,String signature,String nationCode){
        SmsSingleSenderResult result = null;
        try {
            SmsSingleSender ssender = senderBuilder(SmsSingleSender.class);
            // A null nationCode falls back to DEFAULT_NATION_CODE, while an empty string is passed
            // as is. The text is prefixed with the bracketed signature, e.g. signature "Shop" and
            // text "Hi" give "【Shop】 Hi".
            result = ssender
                .send(0, Optional.ofNullable(nationCode).orElse(DEFAULT_NATION_CODE), phoneNumber,
                    String.format("【%s】 %s", signature, text) ,"","");
        }catch (IOException | HTTPException | NoSuchMethodException | IllegalAccessException | InvocationTargetException |
                InstantiationException e){
            e.printStackTrace();
        }
        return result;
    }
    public SmsMultiSenderResult multiSend(String[] phoneNumbers,String text,String signature,String nationCode){
        // The length check runs only when assertions are enabled; otherwise an empty array goes to
        // the sender.
        assert phoneNumbers.length != 0 : "非法的输入";
        SmsMultiSenderResult result = null;
        try {
            SmsMultiSender msender = senderBuilder(SmsMultiSender.class);
            result = msender.send(
                0, Optional.ofNullable(nationCode).orElse(DEFAULT_NATION_CODE), phoneNumbers,
                String.format("【%s】 %s", signature, text), "", "");
        } catch (HTTPException | IOException | InstantiationException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
    public  SmsMultiSenderResult multiSendWithTemplate(String templateName, String[] phoneNumbers, String text, String signature,String[] params,String nationCode){
        SmsMultiSenderResult sendResult = null;
        try {
            SmsMultiSender msender = senderBuilder(SmsMultiSender.class);
            SmsConfig.Template template = config.getConfigs().get(templateName);
            // Region, template id and signature are taken from the named template, which must
            // exist in the config map.
            sendResult = msender.sendWithParam(template.region,phoneNumbers,template.templateId,params,template.smsSign,"","");
        }catch (HTTPException | IOException | InstantiationException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e){
            e.printStackTrace();
        }
        return sendResult;
    }
    public SmsVoiceVerifyCodeSenderResult smsVoiceVerifyCodeSend(String phoneNumber, String text, String nationCode){
        // This guard also runs only with assertions enabled; without them a null phoneNumber
        // reaches the sender.
        assert  phoneNumber != null : "非法的输入";
        SmsVoiceVerifyCodeSenderResult result = null;
        try {
            SmsVoiceVerifyCodeSender vvcsender = senderBuilder(SmsVoiceVerifyCodeSender.class);
            // The play time passed to the service is the config's voicePlayTime, which defaults to
            // 2.
            result = vvcsender.send(Optional.ofNullable(nationCode).orElse(DEFAULT_NATION_CODE),phoneNumber,text,config.getVoicePlayTime(),"");
        } catch (HTTPException | IOException | InstantiationException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }
    public SmsVoicePromptSenderResult smsVoicePromptSend(String phoneNumber, String text, String nationCode){
        assert phoneNumber != null : "非法的输入";
        SmsVoicePromptSenderResult result = null;
        try {
            SmsVoicePromptSender vpsender = senderBuilder(SmsVoicePromptSender.class);
            // Sends with the fixed prompt type and the same configured play time as the
            // verify-code call.
            result = vpsender.send(Optional.ofNullable(nationCode).orElse(DEFAULT_NATION_CODE), phoneNumber,
                VOICE_PROMPT_TYPE, config.getVoicePlayTime(), text, "");
        } catch (HTTPException | IOException | InstantiationException | InvocationTargetException |
                NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        return result;
    }

}
