/*
 * Wraps one token string as a value object whose equality and hash code follow that string, with
 * two null tokens counting as equal.
 */
package app.token;

import com.google.android.gms.common.internal.Objects;

/**
 * Holds a token string.
 */
public class AuthToken {
  private String token;

  /**
   * @param token the token string
   */
  public AuthToken(String token) {
    this.token = token;
  }

  /**
   * Returns the token string.
   */
  public String getToken() {
    return token;
  }

  @Override
  public boolean equals(Object object) {
    // instanceof is false for null, so equals(null) returns false.
    if (!(object instanceof AuthToken)) {
      return false;
    }
    AuthToken that = (AuthToken) object;
    return Objects.equal(this.token, that.token);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(token);
  }

  @Override
  public String toString() {
    return Objects.toStringHelper(this)
        .add("token", token)
        .toString();
  }
}
