/*
 * Replays a composable call during recomposition with the arguments captured at construction. The
 * constructor used fixes classId. The string-and-callback constructor sets 0 and reruns
 * CommonKt.Prompt with four strings and two Function0 callbacks. The ComposableLambdaImpl
 * constructor sets 1 and reinvokes that lambda with its five captured values. In both branches the
 * composer comes from the call, and the changed flags come from the captured value rather than
 * from the integer argument.
 */
package it.zalnodor.claudioread.ui;

import androidx.compose.runtime.GapComposer;
import androidx.compose.runtime.Updater;
import androidx.compose.runtime.internal.ComposableLambdaImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Recomposition callback that re-invokes either {@code CommonKt.Prompt} or a composable lambda with
 * the captured arguments.
 */
public final /* synthetic */ class UpdateDialogFunction implements Function2 {
  public final byte classId;

  public final Object first;

  public final Object second;

  public final Object third;

  public final Object fourth;

  public final Object fifth;

  public final Object sixth;

  /**
   * Changed flags from the original call, fed back through Updater.updateChangedFlags on replay.
   */
  public final int changed;

  public /* synthetic */ UpdateDialogFunction(String str, String str2, String str3, String str4, Function0 function0, Function0 function02, int i) {
    this.classId = 0;
    this.first = str;
    this.second = str2;
    this.third = str3;
    this.fourth = str4;
    this.fifth = function0;
    this.sixth = function02;
    this.changed = i;
  }

  public /* synthetic */ UpdateDialogFunction(ComposableLambdaImpl composableLambdaImpl, Object obj, Boolean bool, Object obj1, Object obj2, Object obj3, int i) {
    this.classId = 1;
    this.first = composableLambdaImpl;
    this.second = obj;
    this.third = bool;
    this.fourth = obj1;
    this.fifth = obj2;
    this.sixth = obj3;
    this.changed = i;
  }

  @Override
  public final Object invoke(Object obj, Object obj2) {
    byte b = this.classId;
    Unit unit = Unit.INSTANCE;
    int i = this.changed;
    Object obj3 = this.third;
    Object obj4 = this.first;
    switch (b) {
      case 0:
        String str = (String) obj4;
        String str2 = (String) this.second;
        String str3 = (String) obj3;
        String str4 = (String) this.fourth;
        Function0 function0 = (Function0) this.fifth;
        Function0 function02 = (Function0) this.sixth;
        GapComposer gapComposer = (GapComposer) obj;
        ((Integer) obj2).intValue();
        // Sets the lowest bit before updating the flags, whereas branch 1 updates first and sets
        // the lowest bit afterwards.
        CommonKt.Prompt(
            str,
            str2,
            str3,
            str4,
            function0,
            function02,
            gapComposer,
            Updater.updateChangedFlags(i | 1));
        break;
      default:
        ComposableLambdaImpl composableLambdaImpl = (ComposableLambdaImpl) obj4;
        Boolean bool = (Boolean) obj3;
        GapComposer gapComposer2 = (GapComposer) obj;
        ((Integer) obj2).getClass();
        // Arguments keep their captured order: second, third (as Boolean), fourth, fifth, sixth.
        composableLambdaImpl.invoke(this.second, bool, this.fourth, this.fifth, this.sixth, gapComposer2, Updater.updateChangedFlags(i) | 1);
        break;
    }
    return unit;
  }
}
