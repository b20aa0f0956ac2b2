package fleet.marine.frontend

import andel.editor.SimpleEditorState
import andel.editor.simpleEditor
import andel.text.Text
import andel.text.charSequence
import andel.tokens.Tokens

import fleet.api.exec.Line
import fleet.frontend.run.impl.pty.model.PtyLexeme
import fleet.frontend.run.impl.pty.model.PtyLines
import fleet.frontend.run.impl.pty.model.PtyOutputState
import fleet.frontend.run.impl.pty.model.length
import fleet.frontend.run.impl.pty.model.toTokenList

import kotlin.sequences.emptySequence

/**
 * Prompt text held as an editor, together with its line layout and syntax tokens.
 *
 * @param editorState                 Text and selection of edit field
 * @param linesView                   terminal text lines
 * @param syntax                      Text of edit field as syntax highlights
 */
data class MarinePrompt(
    val editorState: SimpleEditorState,
    val linesView: PtyLines,
    val syntax: Tokens<PtyLexeme>,
) {
    /**
     * Built once on first read, since the document text cannot change inside this immutable value.
     */
    val text: String by lazy {
        editorState.document.text.view().charSequence().toString()
    }

    companion object {
        /**
         * Uses the same editor settings as from(), so an empty prompt and a filled one differ only
         * in content.
         */
        val EMPTY: MarinePrompt = MarinePrompt(
            simpleEditor(
                insertTab = false,
                softWrap = true,
                softWrapBuilder = PtyOutputState.softWrapBuilder,
            ),
            PtyLines.EMPTY,
            Tokens.fromTokens(emptySequence())
        )

        fun from(lines: List<Line>): MarinePrompt {
            val tokens = lines.asSequence()
                .flatMap { it.toTokenList() }

            // Tokens are taken from every line in order, so they cover the text as the lines
            // produced it.
            val syntax = Tokens.fromTokens(tokens)
            val text = buildString {
                lines.forEachIndexed { index, line ->
                    append(line.text())
                    // A line that ends normally is followed by a newline; a wrapped line goes on
                    // directly in the next one, so the editor text can hold fewer line breaks
                    // than there are lines.
                    if (!line.isWrapped() && index < lines.lastIndex) {
                        append("\n")
                    }
                }
            }
            val editorState = simpleEditor(
                text = Text.fromString(text),
                insertTab = false,
                softWrap = true,
                softWrapBuilder = PtyOutputState.softWrapBuilder,
            )
            // Each line's length is measured with false, and the resulting lengths give the
            // terminal layout one entry per input line.
            val linesView = PtyLines.fromLineLengths(lines.map { it.length(false) })
            return MarinePrompt(editorState, linesView, syntax)
        }
    }
}
