package unnamed;

/**
 * A region as two table indexes: Strings.provinces[province] and Strings.cities[province][city].
 */
final class RegionIndex {
    public int province = 0;
    public int city = 0;
}
