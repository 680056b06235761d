/*
 * Holds one message whose text can be rewritten into HTML. Call setIconUrls before setContent:
 * each "{n}" placeholder in the text then becomes an img tag built from the n-th
 * semicolon-separated URL. setContent keeps the unrewritten text in origMsg, and
 * getNotifierContent strips the placeholders from that original to give plain text. The icon map
 * is cleared after one rewrite, so each later rewrite needs a new setIconUrls call. Two messages
 * are equal only when the other's id from Entity is non-null and equal to this one's.
 */
package com.galdarix.internet.conditioner.v2.app.bean;

import java.util.HashMap;

public class MessageInfo extends Entity {

    public String title;// 短信
    private String content;// 短信具体内容
    public String time;// 收到短信时间
    public int isRead;
    public int msgType;
    public String witchAir;
    public String msgId;
    public String origMsg;// 需要替换 {0}{1} 的  原始字符串


    public int showType;

    // 图片地址需要从  setIconUrls 确定
    public HashMap<String, String> iconUrls = new HashMap<String, String>();
    /**
     * Matches only a single digit inside braces, so getNotifierContent removes "{3}" but leaves
     * "{12}" in place.
     */
    private String regexPlaceHolder = "\\{\\d\\}";

    public MessageInfo() {

    }

    public boolean isRotating = false;
    public Result httpResult = new Result();

    public MessageInfo(String title, String content, String time, int isRead,
                       int msgType, String witchAir) {
        super();
        this.title = title;
        this.content = content;
        this.time = time;
        this.isRead = isRead;
        this.msgType = msgType;
        this.witchAir = witchAir;
    }

    @Override
    public String toString() {
        return "MessageInfo [msg=" + title + ", content=" + content + ", time="
                + time + ", isRead=" + isRead + ", msgType=" + msgType
                + ", msgId=" + msgId + "]";
    }

    public void setIconUrls(String iconUrls) {
        if (iconUrls != null) {
            int index = 0;
            String[] iconStr = iconUrls.split(";");
            for (final int len = iconStr.length; index < len; index++) {
                // Each key is a regex pattern that genHtmlString passes straight to replaceAll.
                // For example, "a.png;b.png" maps the pattern for {0} to an img tag for a.png and
                // the pattern for {1} to one for b.png.
                this.iconUrls.put("\\{" + index + "\\}", "<img src= \""
                        + iconStr[index] + " \"/>");
            }
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.origMsg = content;
        // With no icons set, the text is stored unchanged. Otherwise it is rewritten and the map
        // is cleared so that a later setContent does not reuse these URLs.
        if (iconUrls.isEmpty()) {
            this.content = content;
        } else {
            this.content = genHtmlString(content);
            iconUrls.clear();
        }

    }

    public String getNotifierContent() {
        String result = "";
        if (null == origMsg){
            return result;
        }

        // For example, "hi {0} there" becomes "hi  there", keeping both spaces that surrounded the
        // placeholder.
        result = origMsg.replaceAll(regexPlaceHolder, "");
        if (null == result){
            result = origMsg;
        }

        return result;

    }

    private String genHtmlString(String content) {
        String result = content;
        for (String key : iconUrls.keySet()) {
            result = result.replaceAll(key, iconUrls.get(key));
        }

        return result;

    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MessageInfo) || ((MessageInfo) o).getId() == null) {
            return false;
        }
        return ((MessageInfo) o).getId().equals(getId());
    }

}
