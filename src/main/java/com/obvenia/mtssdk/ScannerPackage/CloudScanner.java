/*
 * Looks up virus signatures in a DynamoDB table through a DynamoDBMapper built from the AWS mobile
 * client's credentials provider and configuration. The constructor builds the mapper at once, then
 * starts the asynchronous startup, whose callback rebuilds it and requests the identity id. Every
 * lookup uses the fixed USER_ID as hash key and the signature as range key. scanForSignature
 * blocks the calling thread, getsignature runs on its own thread, and
 * retrieveMultipleItemsBatchGet fetches many keys in one batch. A match's name goes into the
 * static SigntureName, which all instances share.
 */
package com.obvenia.mtssdk.ScannerPackage;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.auth.core.IdentityHandler;
import com.amazonaws.mobile.auth.core.IdentityManager;
import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.AWSStartupHandler;
import com.amazonaws.mobile.client.AWSStartupResult;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBMapper;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public  class CloudScanner {
    private Context context;
    /**
     * Built on the constructing thread and again in the startup callback, read by the lookups on
     * other threads.
     */
    private volatile DynamoDBMapper dynamoDBMapper;
    /**
     * Hash key for every lookup, so every item read comes from this one partition.
     */
    private static String USER_ID = "MaxUser";
    /**
     * Static and shared by all instances. scanForSignature sets it on a match and does not clear
     * it on a miss, so after a miss it still holds the last match's name.
     */
    public static String SigntureName;
    private AWSCredentialsProvider credentialsProvider;
    private AWSConfiguration configuration;

    /**
     * init builds the mapper at once; the startup callback builds it again once startup has
     * finished.
     */
    public CloudScanner(Context context) {
        this.context=context;
        init();
        initUserId();
    }

    public static String getSigntureName() {
        return SigntureName;
    }

    public  static void setSigntureName(String signtureName) {
        SigntureName = signtureName;
    }

    private void init() {

        // Initialises the shared mobile client so that the next two lines can read its credentials
        // provider and configuration.
        AWSMobileClient.getInstance().initialize(context).execute();
        this.credentialsProvider = AWSMobileClient.getInstance().getCredentialsProvider();
        this.configuration = AWSMobileClient.getInstance().getConfiguration();
        AmazonDynamoDBClient dynamoDBClient = new AmazonDynamoDBClient(this.credentialsProvider);
        dynamoDBMapper = DynamoDBMapper.builder().dynamoDBClient(dynamoDBClient).awsConfiguration(this.configuration).build();

    }
    private void initUserId()
    {
        // The handler runs once startup has completed, and the mapper it builds replaces the one
        // init made.
        AWSMobileClient.getInstance().initialize(context, new AWSStartupHandler() {
            @Override
            public void onComplete(AWSStartupResult awsStartupResult) {
                credentialsProvider = AWSMobileClient.getInstance().getCredentialsProvider();
                configuration=AWSMobileClient.getInstance().getConfiguration();

                AmazonDynamoDBClient dynamoDBClient = new AmazonDynamoDBClient(credentialsProvider);
                dynamoDBMapper = DynamoDBMapper.builder().dynamoDBClient(dynamoDBClient).awsConfiguration(configuration).build();


                // The identity id is only logged; nothing in this class stores it.
                IdentityManager.getDefaultIdentityManager().getUserID(new IdentityHandler() {
                    @Override
                    public void onIdentityId(String identityId) {
                        Log.d("YourMainActivity", "Identity ID = " + identityId);

                        IdentityManager.getDefaultIdentityManager().getCachedUserID();
                    }

                    @Override
                    public void handleError(Exception exception) {
                        Log.d("YourMainActivity", "Error in retrieving the identity" + exception);
                    }
                });
            }
        }).execute();
    }
    /**
     * Returns at once and reports only through the log; the result is neither returned nor stored.
     */
    public void getsignature(final String signature)
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // load returns null when no item has this hash key and range key pair.
                final SignatureData itemRetrieved = dynamoDBMapper.load(
                        SignatureData.class,
                        USER_ID,
                        signature);

                if(itemRetrieved != null)
                {
                    Log.e("Signature",itemRetrieved.getSignature());
                }
                else
                {
                    Log.e("Signature","Not found");
                }
            }
        }).start();
    }

    /**
     * Runs the load on the calling thread and blocks until it returns. A null or empty signature
     * returns false without a request. A match stores the item's name through setSigntureName and
     * returns true. A miss and any exception both return false.
     */
    public  boolean scanForSignature(String signature)
    {

        if(signature!=null && !signature.equals("")){
            Log.e("SignatureDex",signature);

            try {
                    final SignatureData itemRetrieved = dynamoDBMapper.load(
                            SignatureData.class,
                            USER_ID,
                            signature);

                    if (itemRetrieved != null) {
                        Log.e("Signature", itemRetrieved.getSignature());
                        Log.e("SIgnature_family", itemRetrieved.getName());
                        setSigntureName(itemRetrieved.getName());
                        Log.e("Signature", "Signfound");
                        return true;
                    } else {
                        Log.e("Signature", "Not found");

                        return false;
                    }

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        else {
            return false;
        }
    }
    /**
     * Builds one key-only SignatureData per input signature and fetches them all in one batchLoad
     * call. The result maps table name to loaded items, and the items from every table are
     * flattened into one list of signatures. For example, input [a, b, c] with only b stored
     * returns [b]. Output order is not tied to input order.
     */
    public  ArrayList<String> retrieveMultipleItemsBatchGet(ArrayList<String> signature) {
        ArrayList<Object> itemsToGet =  new ArrayList<Object>();

       for(String sig: signature){
            SignatureData s = new SignatureData();
            s.setUserid(USER_ID);
            s.setSignature(sig);
            itemsToGet.add(s);
        }
        Map<String, List<Object>> result = dynamoDBMapper.batchLoad(itemsToGet);

        // Retrieve Item
        ArrayList<String> found = new ArrayList<String>();
        for (Map.Entry<String, List<Object>> entry : result.entrySet()) {
            System.out.println(entry.getKey());
            System.out.println(entry.getValue());
            for (Object item : entry.getValue()) {
                // The cast holds because only SignatureData keys were requested.
                found.add(((SignatureData) item).getSignature());
            }

        }

        return  found;
    }
}
