package net.telretec.model;

import java.io.Serializable;

/**
 * A signed-in account: the user, the state of its e-mail (nc), the access token, the refresh
 * token and the access token's expiry. The account setup screens pass it to each other in a
 * Bundle, with flags saying why they were opened.
 */
public class UserResult implements Serializable {

    private UserData user;
    private Nc nc;
    private String access_token;
    private String token;
    private long expiretime;
    // set by the app for the account setup screens
    private boolean force;
    private boolean forCompleteUserProfile;
    private boolean forSetPassword;

    public UserData getUser() {
        return user;
    }

    public Nc getNc() {
        return nc;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getToken() {
        return token;
    }

    public long getExpiretime() {
        return expiretime;
    }

    public void setUser(UserData user) {
        this.user = user;
    }

    public boolean isForce() {
        return force;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setForCompleteUserProfile(boolean forCompleteUserProfile) {
        this.forCompleteUserProfile = forCompleteUserProfile;
    }

    public boolean isForSetPassword() {
        return forSetPassword;
    }

    public void setForSetPassword(boolean forSetPassword) {
        this.forSetPassword = forSetPassword;
    }

    /**
     * The user's profile. reg_type 0 is a guest; profile_complete is not 0 once the profile was
     * filled in; sex is 0 when unset; timestamp is the last login in seconds.
     */
    public static class UserData implements Serializable {

        private String uuid;
        private String udid;
        private String fireBaseToken;
        private int reg_type;
        private int profile_complete;
        private String email;
        private String password;
        private String user_name;
        private String name;
        private int sex;
        private int age;
        private String country;
        private String avatar;
        private int avatar_id;
        private long timestamp;
        private boolean debug;

        public String getUuid() {
            return uuid;
        }

        public String getUdid() {
            return udid;
        }

        public String getFireBaseToken() {
            return fireBaseToken;
        }

        public int getReg_type() {
            return reg_type;
        }

        public int getProfile_complete() {
            return profile_complete;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getName() {
            return name;
        }

        public int getSex() {
            return sex;
        }

        public int getAge() {
            return age;
        }

        public String getCountry() {
            return country;
        }

        public String getAvatar() {
            return avatar;
        }

        public int getAvatar_id() {
            return avatar_id;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public boolean isDebug() {
            return debug;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setUser_name(String user_name) {
            this.user_name = user_name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setAvatar_id(int avatar_id) {
            this.avatar_id = avatar_id;
        }
    }

    /**
     * The e-mail of the account: is_set is not 0 when an account with this e-mail exists,
     * is_check is not 0 when it was verified.
     */
    public static class Nc implements Serializable {

        private String email;
        private int is_set;
        private int is_check;

        public boolean exists() {
            return is_set != 0;
        }

        public String getEmail() {
            return email;
        }

        public void setIs_set(int is_set) {
            this.is_set = is_set;
        }

        public void setIs_check(int is_check) {
            this.is_check = is_check;
        }
    }
}
