/*
 * Shows donors of one blood group, fetched from the server, as a scrolling list, with bottom icons
 * for home, profile and sharing. onCreate wires the icons, then reads the BLOOD_GROUP extra and
 * passes it to fetchDonors. fetchDonors sends a Volley GET, parses the JSON reply into donorList
 * and switches between the progress bar, the list and the "no data" text. donorList is the same
 * list object the DonorAdapter was built with, so filling it and calling notifyDataSetChanged is
 * what refreshes the rows. The profile icon asks UserChecker twice: once to pick its picture, and
 * again on tap to choose which screen to open.
 */
package com.lorrevan.blooddonation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field below is assigned in onCreate or fetchDonors; queue is only non-null once a fetch has
 * started.
 */
public class ViewActivity extends AppCompatActivity {

    private ListView listView;
    private ProgressBar progressBar;
    private TextView txtNoData;
    private ArrayList<Donor> donorList;
    private DonorAdapter donorAdapter;
    private String selectedBloodGroup;
    private RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With edge-to-edge drawing, content runs under the system bars, so the insets listener
        // below pads the root view by the bar sizes to keep the layout clear of them.
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_view);
        UserChecker userChecker = new UserChecker(this);

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });
        ImageView share,homeAct,profileAct;
        share =findViewById(R.id.share);
        homeAct = findViewById(R.id.homeAct);
        profileAct = findViewById(R.id.profileAct);
        // Sets the profile icon to the picture for a registered or unregistered user; on error the
        // icon keeps its layout default.
        userChecker.checkUserExists(progressBar,new UserChecker.OnUserCheckListener() {
            @Override
            public void onUserRegistered() {
                profileAct.setImageResource( R.drawable.pro);
            }

            @Override
            public void onUserNotRegistered() {

                profileAct.setImageResource( R.drawable.addpro);
            }

            @Override
            public void onError(String error) {

            }
        });
        profileAct.setOnClickListener(v -> {
            // Disabling the icon until the check answers stops repeated taps from launching
            // several screens; every one of the three callbacks below turns it back on.
            profileAct.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            userChecker.checkUserExists(progressBar, new UserChecker.OnUserCheckListener() {
                @Override
                public void onUserRegistered() {
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(ViewActivity.this, ProActivity.class);
                    startActivity(intent);
                    profileAct.setEnabled(true);
                }

                @Override
                public void onUserNotRegistered() {
                    progressBar.setVisibility(View.GONE);
                    Intent intent = new Intent(ViewActivity.this, RegActivity.class);
                    startActivity(intent);
                    profileAct.setEnabled(true);
                }

                @Override
                public void onError(String error) {
                    progressBar.setVisibility(View.GONE);
                    Toast.makeText(ViewActivity.this, "Error checking registration", Toast.LENGTH_SHORT).show();
                    profileAct.setEnabled(true);
                }
            });
        });



        // finish() drops this screen, so Back from HomeActivity does not return to this list.
        homeAct.setOnClickListener(v -> {
            Intent intent = new Intent(ViewActivity.this, HomeActivity.class);
            startActivity(intent);
            finish();
        });


        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // App link (replace with your Play Store link)
                String appLink = "https://play.google.com/store/apps/details?id=your.package.name";

                // Create share intent
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // accepts shared text.
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share This App");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Check out this amazing app: " + appLink);

                // Start share chooser
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            }
        });



        listView = findViewById(R.id.listView);
        progressBar = findViewById(R.id.progressBar);
        txtNoData = findViewById(R.id.txtNoData);

        donorList = new ArrayList<>();
        // The adapter is built on donorList itself, not a copy, so later clear() and add() calls
        // on donorList change what the list shows.
        donorAdapter = new DonorAdapter(this, donorList);
        listView.setAdapter(donorAdapter);
        donorAdapter.notifyDataSetChanged();


        // This local variable is the value used here; a missing or empty extra skips the fetch and
        // leaves the list empty behind a toast.
        String selectedBloodGroup = getIntent().getStringExtra("BLOOD_GROUP");
        if (selectedBloodGroup != null && !selectedBloodGroup.isEmpty()) {
            fetchDonors(selectedBloodGroup);
        } else {
            Toast.makeText(this, "No blood group selected!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes one GET per call; the reply updates donorList and the visibility of the list, progress
     * bar and "no data" text on success, on failure and on malformed JSON alike.
     */
    private void fetchDonors(String bloodGroup) {
        progressBar.setVisibility(View.VISIBLE);
        txtNoData.setVisibility(View.GONE);

        // Encodes the group for the query string; for example "A+" becomes "A%2B", so the server
        // reads a plus rather than a space.
        String encodedBloodGroup = Uri.encode(bloodGroup);
        String url = UserChecker.baseUrl() + "view_donor.php?blood_group=" + encodedBloodGroup;
        Log.d("ViewActivity", "Fetching from URL: " + url);

        // The screen's queue is stopped in onDestroy.
        queue = Volley.newRequestQueue(this);
        // A null body with GET sends no JSON; Volley parses the reply as a JSONObject before
        // calling onResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("ViewActivity", "API Response: " + response.toString());
                            progressBar.setVisibility(View.GONE);

                            // getBoolean, getJSONArray and the getters below throw JSONException
                            // when a key is missing or has the wrong type, which jumps to the
                            // catch and shows the "no data" text.
                            boolean success = response.getBoolean("success");
                            if (success) {
                                JSONArray donorsArray = response.getJSONArray("donors");
                                donorList.clear();  // Clear previous data

                                donorList.clear();  // Clear old data
                                // Each array element must carry name, age, mobile, ldate, gender
                                // and bgroup; age must be readable as an int.
                                for (int i = 0; i < donorsArray.length(); i++) {
                                    JSONObject donorObj = donorsArray.getJSONObject(i);
                                    String name = donorObj.getString("name");
                                    int age = donorObj.getInt("age");
                                    String mobile = donorObj.getString("mobile");
                                    String lastDonation = donorObj.getString("ldate");
                                    String gender = donorObj.getString("gender");
                                    String bloodGroup = donorObj.getString("bgroup");

                                    donorList.add(new Donor(name, age, mobile, lastDonation, gender, bloodGroup));
                                    Log.d("ViewActivity", "Added Donor: " + name);
                                }

                                Log.d("ViewActivity", "Total Donors: " + donorList.size());

                                // Tells the adapter that donorList changed so the ListView
                                // rebuilds its rows from the new contents.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        donorAdapter.notifyDataSetChanged();  // Update List
                                    }
                                });

                                // An empty "donors" array with success true hides the list and
                                // shows the "no data" text instead.
                                if (donorList.isEmpty()) {
                                    txtNoData.setVisibility(View.VISIBLE);
                                    listView.setVisibility(View.GONE);
                                } else {
                                    txtNoData.setVisibility(View.GONE);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // On success false only the "no data" text is shown; the list
                                // keeps whatever visibility it had.
                                txtNoData.setVisibility(View.VISIBLE);
                                Log.e("ViewActivity", "No donors found");
                            }
                        } catch (JSONException e) {
                            Log.e("ViewActivity", "JSON Error: " + e.getMessage());
                            progressBar.setVisibility(View.GONE);
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Covers network failures, HTTP error codes and replies that are not a
                        // JSON object; the result is the same "no data" state as an empty answer.
                        Log.e("ViewActivity", "API Request Failed: " + error.toString());
                        progressBar.setVisibility(View.GONE);
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                });

        queue.add(request);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queue stays null when no fetch ran, for example when no blood group was passed, so the
        // check avoids calling stop on null.
        if (queue != null) {
            queue.stop();
        }
    }

    /**
     * Inner class, so it belongs to a ViewActivity instance; it renders each Donor into the
     * item_donor layout.
     */
    public class DonorAdapter extends ArrayAdapter<Donor> {
        public DonorAdapter(ViewActivity context, ArrayList<Donor> donors) {
            // The resource id 0 is never used to inflate a row, because getView inflates
            // item_donor itself.
            super(context, 0, donors);
        }

        @SuppressLint("SetTextI18n")
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // position is always within the adapter's list, so getItem returns the Donor currently
            // stored there.
            Donor donor = getItem(position);

            // A non-null convertView is a recycled row, so all fields and the click listener must
            // be set again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_donor, parent, false);
            }

            // Find all TextViews
            TextView tvName = convertView.findViewById(R.id.txtName);
            TextView tvAge = convertView.findViewById(R.id.txtAge);
            TextView tvMobile = convertView.findViewById(R.id.txtMobile);
            TextView tvLastDonation = convertView.findViewById(R.id.txtLastDonation);
            TextView tvGender = convertView.findViewById(R.id.txtGender);
            TextView tvBloodGroup = convertView.findViewById(R.id.txtBloodGroup);
            TextView btnCall = convertView.findViewById(R.id.btnCall);

            // Set text values
            tvName.setText(donor.getName());
            // Age, mobile and the other fields get a label prefix; the name is shown bare.
            tvAge.setText("Age: " + donor.getAge());
            tvMobile.setText("Mobile: " + donor.getMobile());
            tvLastDonation.setText("Last Donation: " + donor.getLastDonation());
            tvGender.setText("Gender: " + donor.getGender());
            tvBloodGroup.setText("Blood Group: " + donor.getBloodGroup());

            Log.d("DonorAdapter", "Binding Donor: " + donor.getName()); // Debugging

            // The listener is replaced on every bind, so a recycled row dials the donor it now
            // shows and not an earlier one.
            btnCall.setOnClickListener(v -> {
                String phoneNumber = donor.getMobile();
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + phoneNumber));
                getContext().startActivity(intent);
            });


            return convertView;
        }
    }



    /**
     * Immutable holder for one donor row; every field is set once in the constructor and only read
     * through the getters.
     */
    public static class Donor {
        private final String name;
        private final int age;
        private final String mobile;
        private final String lastDonation;
        private final String gender;
        private final String bloodGroup;

        public Donor(String name, int age, String mobile, String lastDonation, String gender, String bloodGroup) {
            this.name = name;
            this.age = age;
            this.mobile = mobile;
            this.lastDonation = lastDonation;
            this.gender = gender;
            this.bloodGroup = bloodGroup;
        }

        public String getName() {
            return name;
        }
        public int getAge() {
            return age;
        }
        public String getMobile() {
            return mobile;
        }
        public String getLastDonation() {
            return lastDonation;
        }
        public String getGender() {
            return gender;
        }
        public String getBloodGroup() {
            return bloodGroup;
        }
    }
}
