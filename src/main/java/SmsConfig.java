/*
 * Carries the app credentials, voice play time and a map of named message templates that the SMS
 * sender reads on each send call.
 */
import java.util.Map;

public class SmsConfig {

    private int appid;

    private String appKey;

    private int voicePlayTime = 2;

    private Map<String , Template> configs;

    public Map<String, Template> getConfigs() {
        return configs;
    }

    public void setVoicePlayTime(int voicePlayTime) {
        this.voicePlayTime = voicePlayTime;
    }

    public int getVoicePlayTime() {
        return voicePlayTime;
    }

    public void setAppid(int appid) {
        this.appid = appid;
    }

    public int getAppid() {
        return appid;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setConfigs(Map<String, Template> configs) {
        this.configs = configs;
    }

    public String getAppKey() {
        return appKey;
    }

    /**
     * Template fields are package-private and set in place; region defaults to "86" and smsSign to
     * a preset value.
     */
    static class Template{
        String region = "86";

        int templateId;
        String smsSign = "示例签名";
    }


}
