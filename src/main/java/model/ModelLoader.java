package model;

/** Library remnant: loads data for a model. */
public class ModelLoader {
}
