package it.zalnodor.claudioread.ui;

import it.zalnodor.claudioread.R;

/** Pages inside the About panel; {@code text} is an optional raw resource. */
public enum AboutPage {
  /**
   * Plain text pages have no raw resource, so text is null.
   */
  MAIN(R.string.about, null),
  PRIVACY(R.string.privacy, null),
  LICENSES(R.string.licenses, null),
  /**
   * Only license pages load their body from a raw resource.
   */
  APACHE(R.string.license_apache, R.raw.license_apache),
  GPL(R.string.license_gpl, R.raw.license_gpl_ce);

  public final int title;

  /**
   * Boxed so that null can mean there is no raw resource.
   */
  public final Integer text;

  AboutPage(int title, Integer text) {
    this.title = title;
    this.text = text;
  }
}
