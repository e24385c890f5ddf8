/** The pharmacy of a level; while one is open (non-null), purchases are counted as made in it. */
final class Pharmacy {
}
