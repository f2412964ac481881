package com.talsalia.yixiaobao.fxnet;

/**
 * The logged-in user, shared by the screens. Filled by login/register and restored at start.
 */
public class UserConfig {

    private static UserConfig instance;

    public String phone;
    public String pwd;
    public String uid;
    public String nickname;
    /** Local edits not uploaded yet: new nickname and local path of the new avatar. */
    public String nickname_l;
    public String user_icon_l;

    public static synchronized UserConfig getInstance() {
        if (instance == null) instance = new UserConfig();
        return instance;
    }
}
