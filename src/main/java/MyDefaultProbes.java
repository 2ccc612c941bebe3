/**
 * Defines no events, because its define() body is empty.
 */
class MyDefaultProbes {
    // define proben
    void define () {
    }
}
