/*
 * Holds the locals of a suspended CloudClient.loginWithPatreon call so that the call can resume.
 * On resume it stores the incoming result, marks state, and calls owner.loginWithPatreon again
 * with this continuation.
 */
package app.castell.bridge;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;

public final class CloudContinuation extends ContinuationImpl {
   public CloudClient cloud;
   public Function1 handler;
   public byte[] data;
   public long offset;
   public Object result;
   public int state;
   public final CloudClient owner;

   public CloudContinuation(CloudClient cloudClient, ContinuationImpl continuation) {
      super(continuation);
      this.owner = cloudClient;
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      this.result = obj;
      // Flags the call as a resumption.
      this.state |= Integer.MIN_VALUE;
      return owner.loginWithPatreon(null, null, this);
   }
}
