package model;

/** Library remnant: builds the loaders registered for a model. */
public class MultiModelLoaderFactory {
}
