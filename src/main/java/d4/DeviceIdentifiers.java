package d4;

public final class DeviceIdentifiers {
    private DeviceIdentifiers() {
    }

    /**
     * Kinds of device identifier a crash report can carry, each with its code on the wire.
     */
    public enum Key {
        ANDROID_ID(1);

        public final int code;

        Key(int code) {
            this.code = code;
        }
    }
}
