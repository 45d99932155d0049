package io.zaltabex.domain.codegen.formatter

import com.squareup.kotlinpoet.CodeBlock
import com.squareup.kotlinpoet.FileSpec
import com.squareup.kotlinpoet.FunSpec

/** Plain formatting of generated code: short names with their imports, and brace-based indentation. */
object FormatterWrapper {
    private const val INDENT = "    "
    private const val WRAPPER = "zaltaBexFormattedCode"

    /**
     * [code] as text: kotlinpoet writes it inside a function of a file, so the Compose names it
     * refers to become simple names; the code is then taken out of that function. [withImports]
     * puts the `import` lines those names need first; [dedent] takes away the function's indent.
     */
    fun formatCodeBlock(code: CodeBlock, withImports: Boolean, dedent: Boolean): String {
        val file = FileSpec.builder("", "GeneratedCode")
            .indent(INDENT)
            .addFunction(FunSpec.builder(WRAPPER).addCode(code).build())
            .build()
            .toString()
        val lines = file.lines()
        val start = lines.indexOfFirst { it.contains("fun $WRAPPER()") }
        val end = lines.indexOfLast { it == "}" }
        val body = lines.subList(start + 1, end.coerceAtLeast(start + 1))
            .map { if (dedent) it.removePrefix(INDENT) else it }
            .joinToString("\n")
        val imports = lines.filter { it.startsWith("import ") }
        return reindent(if (withImports && imports.isNotEmpty()) imports.joinToString("\n") + "\n\n" + body else body, dedent)
    }

    /** [code] as a [CodeBlock] and formatted the same way, for code built as text. */
    fun formatCodeBlock(code: String, withImports: Boolean, dedent: Boolean): String =
        formatCodeBlock(CodeBlock.of("%L", code.trimEnd() + "\n"), withImports, dedent)

    /**
     * Indents each line of [code] by the brackets open before it (four spaces each, one more for a
     * line that goes on a call chain), leaving brackets inside string literals and comments out;
     * blank lines stay blank. Without [dedent] everything is one level in, as in a function body.
     */
    fun reindent(code: String, dedent: Boolean = true): String {
        var depth = if (dedent) 0 else 1
        return code.trimEnd().lines().joinToString("\n") { raw ->
            val line = raw.trim()
            if (line.isEmpty()) return@joinToString ""
            val (opens, closes, leadingCloses) = bracketCounts(line)
            // A line that goes on a call chain (`.padding(…)`) sits one level in.
            val lineDepth = (depth - leadingCloses).coerceAtLeast(0) + if (line.startsWith(".")) 1 else 0
            depth = (depth + opens - closes).coerceAtLeast(0)
            INDENT.repeat(lineDepth) + line
        }
    }

    /** Opening and closing brackets of [line] outside strings and comments, and the closing ones it starts with. */
    private fun bracketCounts(line: String): Triple<Int, Int, Int> {
        var opens = 0
        var closes = 0
        var leading = 0
        var leadingDone = false
        var inString = false
        var i = 0
        while (i < line.length) {
            val c = line[i]
            when {
                inString && c == '\\' -> i++
                c == '"' -> inString = !inString
                inString -> {}
                c == '/' && line.getOrNull(i + 1) == '/' -> break
                c == '{' || c == '(' || c == '[' -> opens++
                c == '}' || c == ')' || c == ']' -> {
                    closes++
                    if (!leadingDone) leading++
                }
            }
            if (!(c == '}' || c == ')' || c == ']')) leadingDone = true
            i++
        }
        return Triple(opens, closes, leading)
    }
}
