/*
 * Message payload registered with the Rong IM library under the tag "RC:Wrapper" that carries a
 * single text field, content. It travels in two forms: encode and the byte-array constructor use a
 * UTF-8 JSON object with a "content" key, and writeToParcel with the Parcel constructor use a
 * parcel holding only that string.
 */
package com.dalvinix.pair.im;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalvinix.pair.util.Logger;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "RC:Wrapper")
public class MessageWrapper extends MessageContent {


    private String content;

    public MessageWrapper(String content) {
        this.content = content;
    }
    public MessageWrapper(byte[] data) {

        // Stays null if UTF-8 decoding fails, in which case the JSON step below leaves content
        // unset.
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");

        } catch (UnsupportedEncodingException e1) {
        }


        try {
            JSONObject jsonObj = new JSONObject(jsonStr);

            // A payload without the key leaves content null instead of an empty string.
            if (jsonObj.has("content"))
                content = jsonObj.optString("content");


        } catch (JSONException e) {
            // Malformed JSON is only logged, so the instance is still built with content null.
            Logger.log(e.getMessage());
        }
    }

    /**
     * Android calls this to rebuild instances from a parcel, through the Parcel constructor.
     */
    public static final Parcelable.Creator<MessageWrapper> CREATOR = new Parcelable.Creator<MessageWrapper>() {

        @Override
        public MessageWrapper createFromParcel(Parcel source) {
            return new MessageWrapper(source);
        }

        @Override
        public MessageWrapper[] newArray(int size) {
            return new MessageWrapper[size];
        }
    };

    // 将消息内容序列化为 JSON 字节。
    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();

        try {
            // With org.json, putting a null value removes the key, so a null content encodes as an
            // empty object and decodes back to null.
            jsonObj.put("content", getContent());
        } catch (JSONException e) {
            Logger.logWithTag("JSONException", e.getMessage());
        }


        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in step with the Parcel constructor, which reads back exactly this one string.
        ParcelUtils.writeToParcel(dest, content);
    }

    public MessageWrapper(Parcel in) {
        content = ParcelUtils.readFromParcel(in);
    }

}
