// Stand-in for Fragmentation's ISupportFragment: marks a support Fragment the delegate can load and show.
package me.yokeyword.fragmentation;

public interface ISupportFragment {
}
