package j4;

/**
 * The crash reporter's settings, handed to the exception listener; the app has none of its own.
 */
public final class SettingsData {
}
