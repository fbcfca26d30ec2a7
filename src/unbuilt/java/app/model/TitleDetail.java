/*
 * Holds a title and an optional detail, both fixed by the constructor and readable through the
 * getters or the public final fields.
 */
package app.model;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable pair: title is declared non-null, detail may be null.
 */
public final class TitleDetail {
  @NotNull
  public final String getTitle() {
    return this.title;
  }

  @Nullable
  public final String getDetail() {
    return this.detail;
  }

  @NotNull
  public final String title;
  @Nullable
  public final String detail;

  public TitleDetail(@NotNull String title, @Nullable String detail) {
    // A null title throws here, before any field is set; a null detail is stored as given.
    Intrinsics.checkNotNullParameter(title, "title");
    this.title = title;
    this.detail = detail;
  }
}
