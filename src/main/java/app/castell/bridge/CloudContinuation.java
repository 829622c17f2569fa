package app.castell.bridge;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public final class CloudContinuation extends f0.c_2 {
   public CloudClient cloud;
   public l0.l_2 handler;
   public byte[] data;
   public long offset;
   public Object result;
   public int state;
   public final CloudClient owner;

   public CloudContinuation(CloudClient cloudClient, f0.c_2 continuation) {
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
