/*
 * Immutable value that pairs a status code with a response body that may be null, with value
 * equality over both fields.
 */
package app.update;

import kotlin.jvm.internal.Intrinsics;

public final class ApiResponse {
    public final int status;
    public final String body;

    /**
     * The body comes first in the parameter order, even though status is declared first.
     */
    public ApiResponse(String body, int status) {
        this.status = status;
        this.body = body;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ApiResponse)) {
            return false;
        }
        ApiResponse right = (ApiResponse) other;
        if (this.status != right.status) {
            return false;
        }
        if (!Intrinsics.areEqual(this.body, right.body)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int result = Integer.hashCode(this.status);
        // Uses the standard 31-multiplier combination; a null body contributes 0, which matches
        // equals, where two null bodies count as equal.
        return (result * 31) + (this.body == null ? 0 : this.body.hashCode());
    }

    @Override
    public final String toString() {
        return "ApiResponse(status=" + this.status + ", body=" + this.body + ")";
    }
}
