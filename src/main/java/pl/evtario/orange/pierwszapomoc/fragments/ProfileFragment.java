/*
 * Shows one stored user's profile, read-only, with buttons to call numbers, edit the profile or
 * delete it. Only the user id travels in the arguments, and onCreate loads the User through
 * DataBaseContentManager. setupData fills the inflated layout from that User, and onResume reloads
 * the same id and fills the views again so that edits made elsewhere appear. Deleting asks for
 * confirmation, and if the deleted user was the default one, another stored user is made default
 * before the activity refreshes and goes back.
 */
package pl.evtario.orange.pierwszapomoc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import pl.evtario.orange.pierwszapomoc.R;
import pl.evtario.orange.pierwszapomoc.adapters.ProfileAdapter;
import pl.evtario.orange.pierwszapomoc.base.PPBaseActivity;
import pl.evtario.orange.pierwszapomoc.db.DataBaseContentManager;
import pl.evtario.orange.pierwszapomoc.db.objects.ProfileObject;
import pl.evtario.orange.pierwszapomoc.db.objects.User;
import pl.evtario.orange.pierwszapomoc.tools.ListViewUtils;

public class ProfileFragment extends PPFragment implements View.OnClickListener {

	/**
	 * The root of the inflated layout; both setupData and onResume depend on onCreateView having
	 * set it.
	 */
	private View contener;
	/**
	 * The image edge in pixels, which is 40% of the container width; for example, 1080 px gives
	 * 432.
	 */
	private int pictureSize;
	private User user;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Only the id is stored in the arguments, so the fragment shows what the database holds rather
	 * than the object that was passed in.
	 */
	public static ProfileFragment getInstance(User user) {
		ProfileFragment profileFragment = new ProfileFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("userId", user.getId());
		profileFragment.setArguments(bundle);
		return profileFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();

		// Without the key, user stays null and setupData leaves the layout as inflated.
		if (bundle.containsKey("userId")) {
			int userId = bundle.getInt("userId");
			// ppBaseActivity is already set at this point, because onAttach runs before onCreate.
			user = DataBaseContentManager.getUser(ppBaseActivity.getContentResolver(), userId);
		}
	}

	@Override
	void setTitle() {
		setTitle(R.string.profiles_label);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup arg1, Bundle bundle) {

		contener = inflater.inflate(R.layout.profile_layout, arg1, false);

		//determine picture size from view
		pictureSize = (int) (arg1.getMeasuredWidth() * 0.4f);

		// This is called after pictureSize is computed, because the image load uses that size.
		setupData();

		contener.findViewById(R.id.b_profile_delete).setOnClickListener(this);
		contener.findViewById(R.id.b_profile_edit).setOnClickListener(this);

		return contener;
	}

	private void setupData() {

		ImageView iv_profile_img = (ImageView) contener.findViewById(R.id.iv_profile_image);
		// A failed lookup leaves every field at its layout default.
		if (user == null)
			return;

		//show image
		if (!TextUtils.isEmpty(user.getImage())) {
			// This is skipped when the user has no image path, so the layout's own picture stays.
			PPBaseActivity.loadImage(getResources(), user.getImage(), iv_profile_img, pictureSize, false);
		}

		//show name
		TextView name = (TextView) contener.findViewById(R.id.tv_profile_name);
		name.setText(user.getName() + "\n" + user.getSecName());

		//show bday
		if (user.getBirthDate() != 0) {
			// A value of 0 means no birth date. Otherwise the milliseconds are formatted in the
			// device's default time zone as day-month-year, for example 05-03-1990.
			long birthDate = user.getBirthDate();
			Date date = new Date(birthDate);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
			String formattedDate = dateFormat.format(date);
			TextView born_date = (TextView) contener.findViewById(R.id.tv_profile_bd);
			born_date.setText(formattedDate);
		}

		//show pesel
		TextView pesel = (TextView) contener.findViewById(R.id.tv_profile_pesel);
		pesel.setText(String.valueOf(user.getPesel()));

		//show hair color
		TextView hair_color = (TextView) contener.findViewById(R.id.tv_profile_hair);
		// Hair colour, eye colour, gender and blood type each provide getNameId, a string resource
		// that is looked up for display.
		hair_color.setText(getString(user.getHairColor().getNameId()));

		//show eye color
		TextView eye_color = (TextView) contener.findViewById(R.id.tv_profile_eyes);
		eye_color.setText(getString(user.getEyesColor().getNameId()));

		//show gender
		TextView gender = (TextView) contener.findViewById(R.id.tv_profile_gender);
		gender.setText(getString(user.getGender().getNameId()));

		//show weight
		if (!TextUtils.isEmpty(user.getWeight())) {
			// Weight and height are shown only when they are not empty, followed by a space and
			// the unit string; for example, "70" becomes "70 " plus the measure_kg text.
			String result = String.valueOf(user.getWeight()).concat(" ").concat(getString(R.string.measure_kg));
			TextView weight = (TextView) contener.findViewById(R.id.tv_profile_weight);
			weight.setText(result);
		}

		//show height
		if (!TextUtils.isEmpty(user.getHeight())) {
			String result = String.valueOf(user.getHeight()).concat(" ").concat(getString(R.string.measure_cm));

			TextView height = (TextView) contener.findViewById(R.id.tv_profile_height);
			height.setText(result);
		}

		//show blood type
		TextView blood_type = (TextView) contener.findViewById(R.id.tv_profile_bloodtype);
		blood_type.setText(getString(user.getBloodType().getNameId()));

		//show emergency contact
		TextView emergency_name = (TextView) contener.findViewById(R.id.tv_profile_emergency_name);
		emergency_name.setText(user.getEmergencyPersonName());

		//emergency call button
		setupCallButton(contener, R.id.b_profile_emergency_tel, user.getEmergencyPersonTel());

		//show sickness table
		setupListView(contener, R.id.lv_profile_sickness,
			DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
				ProfileObject.ObjectType.SICKNESS, user));

		//show allergy table
		setupListView(contener, R.id.lv_profile_allergy,
			DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(), ProfileObject.ObjectType.ALLERGY, user));

		//show medecines table
		setupListView(contener, R.id.lv_profile_medicines,
			DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
				ProfileObject.ObjectType.MEDICINES, user));

		//show other table
		setupListView(contener, R.id.lv_profile_other,
			DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
				ProfileObject.ObjectType.OTHER, user));

		//show vaccines table
		setupListView(contener, R.id.lv_profile_vaccines,
			DataBaseContentManager.getCategoryObjects(ppBaseActivity.getContentResolver(),
				ProfileObject.ObjectType.VACCINES, user));

		//pcd data
		((TextView) contener.findViewById(R.id.tv_profile_pcd_name)).setText(user.getFirstContactDoctorName());
		((TextView) contener.findViewById(R.id.tv_profile_pcd_sec_name)).setText(user.getFirstContactDoctorSecName());

		//pcd tel button
		setupCallButton(contener, R.id.b_profile_pcd_tel, user.getFirstContactDoctorTel());

		//employer
		TextView employer_name = (TextView) contener.findViewById(R.id.tv_profile_employer);
		employer_name.setText(user.getEmployerName());

		//NIP
		TextView NIP = (TextView) contener.findViewById(R.id.tv_profile_nip);
		NIP.setText(String.valueOf(user.getEmployerNIP()));

		//NFZ
		TextView NFZ = (TextView) contener.findViewById(R.id.tv_profile_nfz);
		NFZ.setText(String.valueOf(user.getNFZNumber()));
	}

	private void setupListView(View contener, int id, List<ProfileObject> listObject) {

		// Every setupData call gives each list a new adapter, so filling the views again in
		// onResume replaces the old rows; the height is then set from the items by ListViewUtils.
		ListView listView = (ListView) contener.findViewById(id);
		ProfileAdapter profileAdapter = new ProfileAdapter(ppBaseActivity, listObject, listView, false);
		listView.setAdapter(profileAdapter);
		ListViewUtils.setListViewHeightBasedOnChildren(listView);

	}

	private void setupCallButton(View contener, int id, String tel) {
		Button telButton = (Button) contener.findViewById(id);

		// A null or empty number hides the button while keeping its space.
		if (TextUtils.isEmpty(tel)) {
			telButton.setVisibility(View.INVISIBLE);
		} else {
			telButton.setText(tel);
			telButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The number used here is the one captured during this setupData run.
					ppBaseActivity.callPhoneNumber(tel);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.b_profile_delete:
				ppBaseActivity.yesNoQuestion(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This runs only after the user confirms in the yes/no dialog.
						DataBaseContentManager.deleteUser(user, ppBaseActivity.getContentResolver());
						//if user was default, new user should be selected
						if (user.isDefaultUser()) {
							// The first user returned by getUsers is made the new default; if no
							// users remain, nothing is changed.
							List<User> users = DataBaseContentManager.getUsers(ppBaseActivity.getContentResolver());

							if (!users.isEmpty()) {
								User newUser = users.get(0);
								newUser.setDefaultUser(true);
								DataBaseContentManager.updateUser(newUser, ppBaseActivity.getContentResolver(), false);
							}
						}
						ppBaseActivity.refreshUser();
						// The screen is closed because the user it showed has been deleted.
						ppBaseActivity.forceBackPressed();
					}
				}, R.string.question_delete_user);
				break;
			case R.id.b_profile_edit:
				// This opens the edit form for the same user, and onResume reloads the record when
				// this fragment shows again.
				ppBaseActivity.pushFragment(AddProfileFragment.getInstance(user));
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Nothing runs here before the view exists or when no user was loaded. Otherwise the user
		// is read again by id so that saved edits are shown.
		if (contener != null && user != null) {
			user = DataBaseContentManager.getUser(ppBaseActivity.getContentResolver(), user.getId());
			setupData();
		}
	}

	@Override
	public String getTagName() {
		return "ProfileFragment";
	}
}
