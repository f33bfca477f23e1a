package common

/** Left-pads this text with [pad] up to [length] characters ("5" -> "05"). */
fun String.toPaddedTextNumber(length: Int, pad: String): String {
    var text = this
    // An empty pad could never grow the text, so it returns the text as is. Text already longer
    // than length is never cut.
    while (text.length < length && pad.isNotEmpty()) text = pad + text
    return text
}
