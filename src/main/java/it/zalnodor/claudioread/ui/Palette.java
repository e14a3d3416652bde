package it.zalnodor.claudioread.ui;

import androidx.compose.ui.graphics.Color;
import androidx.work.OperationKt$$ExternalSyntheticLambda0;

import kotlin.ULong;

/**
 * Theme colours, each held as a packed Compose {@code Color} value; {@code dark} flags a dark theme.
 */
public final class Palette {
  /**
   * Each long below is a packed Compose Color value; toString decodes them as colours, so plain
   * ARGB ints stored here would print wrongly.
   */
  public final boolean dark;

  public final long sidebar;

  public final long list;

  public final long reader;

  public final long text;

  public final long secondary;

  public final long tertiary;

  public final long divider;

  public final long accent;

  public final long selected;

  public final long swipeRead;

  public final long swipeStar;

  public final long code;

  /**
   * Arguments follow field order; many share the long type, so swapping two compiles without error
   * and silently swaps colours.
   */
  public Palette(
      boolean dark,
      long sidebar,
      long list,
      long reader,
      long text,
      long secondary,
      long tertiary,
      long divider,
      long accent,
      long selected,
      long swipeRead,
      long swipeStar,
      long code) {
    this.dark = dark;
    this.sidebar = sidebar;
    this.list = list;
    this.reader = reader;
    this.text = text;
    this.secondary = secondary;
    this.tertiary = tertiary;
    this.divider = divider;
    this.accent = accent;
    this.selected = selected;
    this.swipeRead = swipeRead;
    this.swipeStar = swipeStar;
    this.code = code;
  }

  @Override
  public final boolean equals(Object o) {
    // Equal only when dark and all twelve colours match; colours compare by their packed bits, so
    // the same colour in two different colour spaces counts as different.
    if (this != o) {
      if (o instanceof Palette) {
        Palette palette = (Palette) o;
        if (this.dark == palette.dark) {
          if (ULong.equals_impl0(this.sidebar, palette.sidebar)) {
            if (ULong.equals_impl0(this.list, palette.list)) {
              if (ULong.equals_impl0(this.reader, palette.reader)) {
                if (ULong.equals_impl0(this.text, palette.text)) {
                  if (ULong.equals_impl0(this.secondary, palette.secondary)) {
                    if (ULong.equals_impl0(this.tertiary, palette.tertiary)) {
                      if (ULong.equals_impl0(this.divider, palette.divider)) {
                        if (ULong.equals_impl0(this.accent, palette.accent)) {
                          if (ULong.equals_impl0(this.selected, palette.selected)) {
                            if (ULong.equals_impl0(this.swipeRead, palette.swipeRead)) {
                              if (ULong.equals_impl0(this.swipeStar, palette.swipeStar)) {
                                if (ULong.equals_impl0(this.code, palette.code)) {
                                  return true;
                                }
                              }
                            }
                          }
                        }
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
      return false;
    } else {
      return true;
    }
  }

  @Override
  public final int hashCode() {
    // The hash starts from dark times 31 and passes every colour compared in equals, so equal
    // palettes always hash alike. Code's hash is added last.
    int i = Boolean.hashCode(this.dark) * 31;
    int i2 = Color.$r8$clinit;
    return Long.hashCode(this.code)
        + OperationKt$$ExternalSyntheticLambda0.m(
            OperationKt$$ExternalSyntheticLambda0.m(
                OperationKt$$ExternalSyntheticLambda0.m(
                    OperationKt$$ExternalSyntheticLambda0.m(
                        OperationKt$$ExternalSyntheticLambda0.m(
                            OperationKt$$ExternalSyntheticLambda0.m(
                                OperationKt$$ExternalSyntheticLambda0.m(
                                    OperationKt$$ExternalSyntheticLambda0.m(
                                        OperationKt$$ExternalSyntheticLambda0.m(
                                            OperationKt$$ExternalSyntheticLambda0.m(
                                                OperationKt$$ExternalSyntheticLambda0.m(i, 31, this.sidebar), 31, this.list), 31, this.reader), 31, this.text), 31, this.secondary), 31, this.tertiary), 31, this.divider), 31, this.accent), 31, this.selected), 31, this.swipeRead), 31, this.swipeStar);
  }

  @Override
  public final String toString() {
    // Each colour is formatted as a Color rather than as a raw long.
    String colorObj = Color.toString_impl(this.sidebar);
    String colorObj2 = Color.toString_impl(this.list);
    String colorObj3 = Color.toString_impl(this.reader);
    String colorObj4 = Color.toString_impl(this.text);
    String colorObj5 = Color.toString_impl(this.secondary);
    String colorObj6 = Color.toString_impl(this.tertiary);
    String colorObj7 = Color.toString_impl(this.divider);
    String colorObj8 = Color.toString_impl(this.accent);
    String colorObj9 = Color.toString_impl(this.selected);
    String colorObj10 = Color.toString_impl(this.swipeRead);
    String colorObj11 = Color.toString_impl(this.swipeStar);
    String colorObj12 = Color.toString_impl(this.code);
    // Fields are printed in declaration order, starting with dark.
    StringBuilder builder = new StringBuilder("Palette(dark=");
    builder.append(this.dark);
    builder.append(", sidebar=");
    builder.append(colorObj);
    builder.append(", list=");
    OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj2, ", reader=", colorObj3, ", text=");
    OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj4, ", secondary=", colorObj5, ", tertiary=");
    OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj6, ", divider=", colorObj7, ", accent=");
    OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj8, ", selected=", colorObj9, ", swipeRead=");
    OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj10, ", swipeStar=", colorObj11, ", code=");
    return OperationKt$$ExternalSyntheticLambda0.m(builder, colorObj12, ")");
  }
}
