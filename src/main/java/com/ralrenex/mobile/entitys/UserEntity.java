/*
 * Keeps the signed-in user's profile and related values in the app's default SharedPreferences.
 * onSaveUserData stores the profile with Java serialization, Base64-encodes it and prefixes it
 * with "sm", and getUserData undoes those steps in reverse. The login flag, current MT4 account,
 * device token and MQ client IDs are stored as plain preference values under their own keys. Every
 * static method calls BaseApplication.getInstance(), so the application object must exist first.
 */
package com.ralrenex.mobile.entitys;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.annotations.SerializedName;
import com.ralrenex.mobile.action.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Saved with Java serialization. The serialVersionUID is the one computed for the class as it was,
 * so data saved earlier still reads after fields are added or removed.
 */
public class UserEntity implements Serializable {

    private static final long serialVersionUID = -8453437380174048553L;

    /**
     * Gson maps nickname here, but Java serialization goes by the field name, so renaming the
     * field would lose its value in profiles saved earlier.
     */
    @SerializedName("nickname")
    public String scrrenname;

    @SerializedName("phone")
    public String mobile;

    @SerializedName("login")
    public String account;

    @SerializedName("uniqueCode")
    public String unquineCode;

    @SerializedName("userImg")
    public String portrait;

    @SerializedName("intro")
    public String summary;

    @SerializedName("socket_url")
    public String socketUrl;

    @SerializedName("brokerId")
    public String brokerId;

    @SerializedName("tradeId")
    public String tradeId;

    public boolean isChecked;

    @SerializedName("isBindMt4")
    public int bindMt4State;//是否绑定MT4状态

    public int vipTerm;

    public int id;


    /**
     * 是否已经登录
     *
     * @return state
     */
    public static boolean checkLoginState() {
        // Returns false when the flag has never been stored.
        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        return manager.getBoolean("com.ralrenex.mobile.LOGIN_STATE", false);
    }

    /**
     * 设置登录状态
     */
    public static void setLoginState(boolean loginState) {
        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following checkLoginState already sees the new value.
        manager.edit().putBoolean("com.ralrenex.mobile.LOGIN_STATE", loginState).apply();
    }

    /**
     * 获取用户信息
     */
    public static UserEntity getUserData() {

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // This is the key onSaveUserData writes. A missing value means no profile was saved, and
        // the method returns null.
        String result = manager.getString("com.ralrenex.mobile.LOGIN_RESULT_DATA", null);
        if (null == result) {
            return null;
        }

        // Strips the two-character "sm" prefix that onSaveUserData inserted before decoding; for
        // example, a stored "smXYZ" is decoded from "XYZ".
        byte[] bytes = Base64.decode(result.substring("sm".length()), Base64.DEFAULT);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);

        try {
            // The object stream reads the class descriptor first, and its serialVersionUID must
            // match this class for readObject to succeed.
            ObjectInputStream inputStream = new ObjectInputStream(byteArrayInputStream);

            UserEntity entity = (UserEntity) inputStream.readObject();

            inputStream.close();
            byteArrayInputStream.close();

            return entity;

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }

        // A stored profile that cannot be read yields an empty UserEntity, not null. Callers
        // therefore see null only when nothing was saved.
        return new UserEntity();
    }

    /**
     * 保存用户信息
     *
     * @param entity 实体
     */
    public static void onSaveUserData(UserEntity entity) {

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The object stream buffers its output, so it is flushed and closed before
            // toByteArray; otherwise the last bytes could be missing.
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);

            objectOutputStream.writeObject(entity);
            objectOutputStream.flush();
            objectOutputStream.close();

            byte[] bytes = byteArrayOutputStream.toByteArray();

            byteArrayOutputStream.close();

            // Base64.DEFAULT adds line breaks, and Base64.decode with DEFAULT in getUserData
            // accepts them, so the pair round-trips.
            String body = Base64.encodeToString(bytes, Base64.DEFAULT);

            StringBuilder builder = new StringBuilder(body);

            // This prefix must match the substring length used in getUserData.
            builder.insert(0, "sm");

            SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

            manager.edit().putString("com.ralrenex.mobile.LOGIN_RESULT_DATA", builder.toString()).apply();

        } catch (IOException e) {
            // If serialization fails, nothing is written and any previously saved profile stays.
            e.printStackTrace();
        }


    }

    /**
     * 设置MQ客户端ID
     *
     * @param key 键
     * @param val 值
     */
    public static void setMQClientID(String key, String val) {

        // A null or empty key stores nothing.
        if (TextUtils.isEmpty(key)) {
            return;
        }

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // A null val removes the key, because putString with null acts like remove.
        manager.edit().putString(key, val).apply();

    }

    /**
     * 获取MQ客户端ID
     *
     * @param key 键
     * @return 返回KEY值对应的MQ客户端ID
     */
    public static String getMQClientID(String key) {

        if (TextUtils.isEmpty(key)) {
            // With no key, the application's own MQ client ID is returned instead of a stored one.
            return BaseApplication.getInstance().getMQClientID();
        }

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // Returns null when nothing has been stored under key.
        return manager.getString(key, null);

    }

    /**
     * 获取当前已经保存的MT4账户
     *
     * @return value
     */
    public static String getCurrentMt4() {

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // Returns null until setCurrentMt4 has stored a value; a null passed there removes the
        // entry again.
        return manager.getString("com.ralrenex.mobile.KEY_CURRENT_MT4", null);

    }

    /**
     * 保存当前的MT4账号
     *
     * @param val MT4
     */
    public static void setCurrentMt4(String val) {

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        manager.edit().putString("com.ralrenex.mobile.KEY_CURRENT_MT4", val).apply();

    }

    /**
     * 获取DeviceToken
     *
     * @return value
     */
    public static String getDeviceToken() {

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // Returns null until setDeviceToken has stored a value.
        return manager.getString("com.ralrenex.mobile.KEY_DEVICE_TOKEN", null);

    }

    /**
     * 保存DeviceToken
     *
     * @param val DeviceToken
     */
    public static void setDeviceToken(String val) {

        SharedPreferences manager = PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());

        // Uses apply, so the token is visible to getDeviceToken at once while the disk write
        // completes later.
        manager.edit().putString("com.ralrenex.mobile.KEY_DEVICE_TOKEN", val).apply();

    }

}
