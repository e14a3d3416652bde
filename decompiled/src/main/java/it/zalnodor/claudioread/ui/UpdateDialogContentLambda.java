/*
 * Renders the body of the update dialog for a downloading update, as a Compose Function2 that
 * takes a composer and changed flags. The classId chosen at construction picks one of two
 * branches. Branch 0 shows a text line built from the update_downloading string with the version
 * of the captured state. Any other value emits a column layout node holding a full-width linear
 * progress bar, whose progress callback is remembered per state instance. Both branches skip their
 * work when the flags allow it, and each call returns Unit.
 */
package it.zalnodor.claudioread.ui;

import androidx.compose.foundation.layout.ColumnKt;
import androidx.compose.foundation.layout.ColumnMeasurePolicy;
import androidx.compose.foundation.layout.OffsetKt;
import androidx.compose.foundation.layout.SizeKt;
import androidx.compose.material3.ProgressIndicatorKt;
import androidx.compose.material3.TextKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.PersistentCompositionLocalHashMap;
import androidx.compose.ui.AbsoluteAlignment;
import androidx.compose.ui.Alignment$Companion;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.Modifier$Companion;
import androidx.compose.ui.node.ComposeUiNode;
import androidx.compose.ui.node.ComposeUiNode$Companion;
import androidx.compose.ui.node.LayoutNode;
import androidx.work.Worker$$ExternalSyntheticLambda0;

import it.zalnodor.claudioread.R;
import it.zalnodor.claudioread.update.UpdateState;
import it.zalnodor.claudioread.update.UpdateState$Downloading;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Update dialog content while downloading: the title text, or a column holding a progress bar.
 */
public final /* synthetic */ class UpdateDialogContentLambda implements Function2 {
  /**
   * Branch selector: 0 gives the text line, and every other value gives the progress column.
   */
  public final byte classId;

  /**
   * Captured update state; branch 0 requires it to be an UpdateState$Downloading, otherwise the
   * cast below throws ClassCastException.
   */
  public final UpdateState updateState;

  public /* synthetic */ UpdateDialogContentLambda(UpdateState updateState, byte classId) {
    this.classId = classId;
    this.updateState = updateState;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    int i = this.classId;
    Unit unit = Unit.INSTANCE;
    UpdateState updateState = this.updateState;
    switch (i) {
      case 0:
        GapComposer gapComposer = (GapComposer) obj;
        int intValue = ((Integer) obj2).intValue();
        // Runs the body unless the low two flag bits equal 2 (for example, flags 2 give 2 & 3 ==
        // 2); in that case the composer may skip, and skipToGroupEnd keeps its groups aligned.
        if (gapComposer.shouldExecute(intValue & 1, (intValue & 3) != 2)) {
          UpdateState$Downloading downloading = (UpdateState$Downloading) updateState;
          TextKt.Text_Nvy7gAk(
              ExceptionsKt.stringResource(
                  R.string.update_downloading, new Object[] {downloading.version}, gapComposer),
              null,
              0L,
              0L,
              null,
              null,
              0L,
              0L,
              0,
              false,
              0,
              0,
              null,
              gapComposer,
              0,
              0,
              262142);
          break;
        } else {
          gapComposer.skipToGroupEnd();
          break;
        }
      default:
        GapComposer gapComposer2 = (GapComposer) obj;
        int intValue2 = ((Integer) obj2).intValue();
        if (gapComposer2.shouldExecute(intValue2 & 1, (intValue2 & 3) != 2)) {
          // Column measuring with top vertical arrangement and start horizontal alignment.
          ColumnMeasurePolicy measurePolicy = ColumnKt.columnMeasurePolicy(OffsetKt.Top, Alignment$Companion.Start, gapComposer2, 0);
          int i2 = Long.hashCode(gapComposer2.compositeKeyHashCode);
          PersistentCompositionLocalHashMap currentCompositionLocalScope = gapComposer2.currentCompositionLocalScope();
          Modifier materializeModifier =
              AbsoluteAlignment.materializeModifier(gapComposer2, Modifier$Companion.$$INSTANCE);
          ComposeUiNode.Companion.getClass();
          // Opens a reusable node group that must be closed by end(true) below; on first insertion
          // a new LayoutNode is created, otherwise the existing node is reused.
          gapComposer2.startReusableNode();
          if (gapComposer2.inserting) {
            gapComposer2.createNode(LayoutNode.Constructor);
          } else {
            gapComposer2.useNode();
          }
          // Writes the measure policy, composition locals, key hash and modifier onto the node,
          // with reconcile_impl run before the modifier is set.
          Updater.set_impl(
              gapComposer2,
              measurePolicy,
              ComposeUiNode$Companion.SetMeasurePolicy);
          Updater.set_impl(
              gapComposer2,
              currentCompositionLocalScope,
              ComposeUiNode$Companion.SetResolvedCompositionLocals);
          Updater.set_impl(
              gapComposer2,
              Integer.valueOf(i2),
              ComposeUiNode$Companion.SetCompositeKeyHash);
          Updater.reconcile_impl(gapComposer2);
          Updater.set_impl(
              gapComposer2,
              materializeModifier,
              ComposeUiNode$Companion.SetModifier);
          // The progress callback is rebuilt only when a different updateState instance arrives or
          // nothing is remembered yet (Empty), so recompositions with the same state reuse it.
          boolean changedInstance = gapComposer2.changedInstance(updateState);
          Object rememberedValue = gapComposer2.rememberedValue();
          if (changedInstance || rememberedValue == Composer$Companion.Empty) {
            rememberedValue = new Worker$$ExternalSyntheticLambda0(updateState, (byte) 25);
            gapComposer2.updateRememberedValue(rememberedValue);
          }
          ProgressIndicatorKt.LinearProgressIndicator_GJbTh5U(
              (Function0) rememberedValue,
              SizeKt.FillWholeMaxWidth,
              0L,
              0L,
              0,
              0.0f,
              null,
              gapComposer2,
              48);
          gapComposer2.end(true);
          break;
        } else {
          gapComposer2.skipToGroupEnd();
          break;
        }
    }
    return unit;
  }
}
