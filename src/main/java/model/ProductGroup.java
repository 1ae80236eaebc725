package model;

/**
 * A group of products; ProductAdapter takes a list of them but reads nothing from it.
 */
public class ProductGroup {
}
