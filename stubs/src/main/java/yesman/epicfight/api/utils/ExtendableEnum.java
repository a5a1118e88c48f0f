/* Stand-in for Epic Fight's ExtendableEnum: an enum value with an ordinal shared across every registered enum class. */
package yesman.epicfight.api.utils;

public interface ExtendableEnum {
    int universalOrdinal();
}
