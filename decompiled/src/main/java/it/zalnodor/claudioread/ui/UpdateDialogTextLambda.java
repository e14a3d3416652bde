/*
 * Row-scope content that shows the captured text with default Text styling; both classId branches
 * render the same label, so the selector does not change the output.
 */
package it.zalnodor.claudioread.ui;

import androidx.compose.foundation.layout.RowScope;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.GapComposer;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Row content of the update dialog showing a single text label.
 */
public final /* synthetic */ class UpdateDialogTextLambda implements Function3 {
  public final byte classId;

  /**
   * Label shown by both branches, passed unchanged to Text.
   */
  public final String text;

  public /* synthetic */ UpdateDialogTextLambda(String text, byte classId) {
    this.classId = classId;
    this.text = text;
  }

  @Override
  public final Object invoke(Object obj, Object obj2, Object obj3) {
    byte b = this.classId;
    Unit unit = Unit.INSTANCE;
    switch (b) {
      case 0:
        RowScope rowScope = (RowScope) obj;
        GapComposer gapComposer = (GapComposer) obj2;
        int intValue = ((Integer) obj3).intValue();
        // getClass() throws NullPointerException if the row scope is null, before anything is
        // drawn.
        rowScope.getClass();
        // Skips when flag bits 0 and 4 read exactly 16 (for example, flags 16 give 16 & 17 == 16),
        // letting skipToGroupEnd leave the group as it was.
        if (gapComposer.shouldExecute(intValue & 1, (intValue & 17) != 16)) {
          TextKt.Text_Nvy7gAk(
              this.text, null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, gapComposer, 0, 0, 262142);
          break;
        } else {
          gapComposer.skipToGroupEnd();
          break;
        }
      default:
        RowScope rowScope2 = (RowScope) obj;
        GapComposer gapComposer2 = (GapComposer) obj2;
        int intValue2 = ((Integer) obj3).intValue();
        rowScope2.getClass();
        if (gapComposer2.shouldExecute(intValue2 & 1, (intValue2 & 17) != 16)) {
          TextKt.Text_Nvy7gAk(
              this.text, null, 0L, 0L, null, null, 0L, 0L, 0, false, 0, 0, null, gapComposer2, 0, 0, 262142);
          break;
        } else {
          gapComposer2.skipToGroupEnd();
          break;
        }
    }
    return unit;
  }
}
