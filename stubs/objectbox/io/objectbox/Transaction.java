/* Stand-in for ObjectBox's Transaction: the BoxStore stand-in serializes writes on its own lock,
 * so a transaction carries nothing. */
package io.objectbox;

public class Transaction {
    Transaction() {
    }
}
