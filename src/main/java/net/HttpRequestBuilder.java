package net;

/** Library remnant: the callback type an UpdateListenerHolder keeps. */
public interface HttpRequestBuilder {
}
