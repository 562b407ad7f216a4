package support;

public interface Provider<T> {
    T get();
}
