// Stand-in for Fragmentation's ExtraTransaction: the app only passes it on, so it carries no settings.
package me.yokeyword.fragmentation;

public class ExtraTransaction {
}
