package app.model;

import fi.Intrinsics;

import nn.NotNull;
import nn.Nullable;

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
    Intrinsics.p(title, "title");
    this.title = title;
    this.detail = detail;
  }
}
