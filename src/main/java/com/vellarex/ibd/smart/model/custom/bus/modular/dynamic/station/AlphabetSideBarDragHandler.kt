/*
 * Turns drags on the letter side bar into letter selections. The press that starts a drag, and
 * every move after it, maps the pointer's y through calculateIndex to an entry of letters. Both
 * the end and the cancel of a drag call onSelectionEnd.
 */
package com.vellarex.ibd.smart.model.custom.bus.modular.dynamic.station

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableFloatState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * 字母列拖拽手势：按下或拖动时根据纵坐标选中字母，结束时回调 onSelectionEnd。
 */
internal class AlphabetSideBarDragHandler(
    private val letters: List<String>,
    private val onLetterSelected: (String) -> Unit,
    private val columnHeight: MutableFloatState,
    private val itemHeight: MutableFloatState,
    private val onSelectionEnd: () -> Unit,
) : PointerInputEventHandler {

    /**
     * Both heights are read from their mutable states on every event, so values measured later
     * still apply to a drag that is already running.
     */
    override suspend fun PointerInputScope.invoke() {
        detectDragGestures(
            onDragStart = { offset ->
                onLetterSelected(
                    letters[calculateIndex(offset.y, letters, columnHeight.floatValue, itemHeight.floatValue)]
                )
            },
            onDragEnd = { onSelectionEnd() },
            onDragCancel = { onSelectionEnd() },
            onDrag = { change, _ ->
                change.consume()
                onLetterSelected(
                    letters[calculateIndex(change.position.y, letters, columnHeight.floatValue, itemHeight.floatValue)]
                )
            },
        )
    }
}
