/*
 * Each call receives the shared MultiModelLoaderFactory and returns one ModelLoader.
 */
package model;

/** Library remnant: builds a ModelLoader. */
public interface ModelLoaderFactory {
    ModelLoader build(MultiModelLoaderFactory factory);
}
