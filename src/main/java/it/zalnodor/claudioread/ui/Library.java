package it.zalnodor.claudioread.ui;

/** A bundled library listed together with its license page. */
public final class Library {

  /**
   * Display name shown in the licenses list.
   */
  public final String name;

  /** Page showing the library's license text. */
  public final AboutPage license;

  /**
   * license is expected to point at one of the license pages.
   */
  public Library(String name, AboutPage license) {
    this.name = name;
    this.license = license;
  }
}
