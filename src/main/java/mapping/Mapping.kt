package mapping

import kotlin.reflect.KClass

/** The constant of [type] that has the same name as [value] (game.LetterState into a view's enum). */
fun <T : Enum<T>> boardModeOf(type: KClass<T>, value: Enum<*>): T =
    type.java.enumConstants.first { it.name == value.name }

/**
 * Throws NoSuchElementException when type has no constant of that name.
 */
fun <T : Enum<T>> keyModeOf(type: KClass<T>, value: Enum<*>): T = boardModeOf(type, value)
