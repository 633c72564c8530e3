package net.telretec.model;

/**
 * Answer of the version check (ver.php), not wrapped in HttpResult. should_update is -1 (no
 * answer), 0 (up to date) or 1 (a newer apk is at the apk url).
 */
public class VersionCheckModel {

    private StatusBean status;
    private DataBean data;

    public StatusBean getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class StatusBean {
        private int code;

        public int getCode() {
            return code;
        }
    }

    public static class DataBean {
        private int should_update;
        private String apk;
        private int force_update;
        private String log;

        public int getShould_update() {
            return should_update;
        }

        public String getApk() {
            return apk;
        }

        public int getForce_update() {
            return force_update;
        }

        public String getLog() {
            return log;
        }
    }
}
