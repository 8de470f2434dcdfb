/*
 * Shows a dialog where the user picks which pets to tag on one or more walk items (photo, video,
 * note, pee or poo) and returns that choice to the hosting activity. A companion factory puts the
 * item list, the pet list and a selection list into the arguments Bundle. onCreateView reads them
 * back, and then onViewCreated fills the list and header and wires the listeners. Row taps add or
 * remove pets in selectedPets, and Save hands both lists to the activity through Callbacks before
 * dismissing. The host activity has to implement Callbacks.
 */
package com.jalveria.android.fragment

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalveria.android.R
import com.jalveria.android.adapter.TagPetListAdapter
import com.jalveria.android.model.Taggable
import com.jalveria.android.model.WalkWithPetsOnWalk
import com.jalveria.android.model.entity.Note
import com.jalveria.android.model.entity.Pee
import com.jalveria.android.model.entity.Pet
import com.jalveria.android.model.entity.Photo
import com.jalveria.android.model.entity.Poo
import com.jalveria.android.model.entity.Video
import com.jalveria.android.util.Log

class TagPetDialogFragment : DialogFragment() {

    private lateinit var listView: ListView
    private var walkWithPetsOnWalk: WalkWithPetsOnWalk? = null
    private lateinit var btnSave: Button
    private lateinit var headerImage: ImageView
    /**
     * Items being tagged; setupView reads element 0 for the header badge, so the list needs at
     * least one item.
     */
    private var taggableArray = ArrayList<Taggable>()
    private lateinit var tvNumberOfPhoto: TextView
    private lateinit var tvNumberOfVideo: TextView
    /**
     * The same list object is given to the adapter and changed by row taps, then passed out on
     * Save.
     */
    private var selectedPets = ArrayList<Pet>()
    /**
     * Row positions index this list directly, so it must be the same list, in the same order, as
     * the adapter's.
     */
    private lateinit var taggablePets: List<Pet>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_select_pet_for_action, container, false)
        btnSave = v.findViewById(R.id.btndialog)
        headerImage = v.findViewById(R.id.pet_dialog_action_logo)
        listView = v.findViewById(R.id.listview)
        tvNumberOfPhoto = v.findViewById(R.id.tvNumberOfPhoto)
        // The second count label, with id tvNumberOfPhoto2, holds the video count.
        tvNumberOfVideo = v.findViewById(R.id.tvNumberOfPhoto2)

        val bundle = arguments
        // Arguments must hold the lists. These reads replace whatever newInstance assigned to the
        // fields, so the Bundle is the source used after recreation. The selection list is the
        // one in the Bundle, so taps made before a recreation are kept too.
        taggablePets = arguments?.getSerializable(KEY_TAGGABLE_PETS) as ArrayList<Pet>
        taggableArray = bundle?.getSerializable(KEY_TAGGABLE_ARRAY_PETS) as ArrayList<Taggable>
        selectedPets = bundle?.getSerializable(KEY_SELECTED_PETS) as ArrayList<Pet>

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        setupClickListeners(view)
    }

    private fun setupView(view: View) {
        listView.adapter = TagPetListAdapter(
            context,
            taggablePets, selectedPets
        )

        // Clears the window's own background so only the inflated layout is drawn.
        dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Back presses and outside touches no longer close the dialog, which leaves Save as the
        // user's way out.
        isCancelable = false
        val llVideo = view.findViewById<LinearLayout>(R.id.llVideo)


        // Picks the badge from the first item only; a batch of several items may swap it below,
        // and other Taggable types keep the layout's image.
        when (taggableArray[0]) {
            is Photo -> {
                headerImage.setImageResource(R.drawable.badge_photo)
            }
            is Note -> {
                headerImage.setImageResource(R.drawable.badge_note)
            }
            is Poo -> {
                headerImage.setImageResource(R.drawable.badge_poo)
            }
            is Pee -> {
                headerImage.setImageResource(R.drawable.badge_pee)
            }
            is Video -> {
                headerImage.setImageResource(R.drawable.badge_video)
            }
        }


        // A single item needs no counts, so both count areas are hidden.
        if (taggableArray.size == 1) {
            tvNumberOfPhoto.visibility = View.GONE
            llVideo.visibility = View.GONE
        } else {
            // Only photos and videos are counted. For example, 3 photos and 2 videos give the
            // photo badge, "x 3" on the photo label and "x 2" in the video row.
            var videoCount = 0
            var photoCount = 0

            taggableArray.forEach {
                if (it is Photo) photoCount++
                if (it is Video) videoCount++
            }
            if (photoCount > 0) {
                headerImage.setImageResource(R.drawable.badge_photo)
                tvNumberOfPhoto.visibility = View.VISIBLE
                tvNumberOfPhoto.text = "x $photoCount"
            }

            if (videoCount > 0) {
                llVideo.visibility = View.VISIBLE
                tvNumberOfVideo.text = "x $videoCount"
            }

            // With no photos, say 2 videos, the video row is hidden again and the first label
            // shows "x 2" next to the video badge.
            if (photoCount == 0 && videoCount > 0) { //NO PHOTOS
                llVideo.visibility = View.GONE
                headerImage.setImageResource(R.drawable.badge_video)
                tvNumberOfPhoto.visibility = View.VISIBLE
                tvNumberOfPhoto.text = "x $videoCount"
            }
        }

    }

    private fun setupClickListeners(view: View) {
        listView.onItemClickListener =
            OnItemClickListener { parent, view, position, id -> // Get taggable pet for position
                val pet = taggablePets[position]
                val dogCheckmark =
                    view.findViewById<ImageView>(R.id.select_dog_checkmark)
                // The checkmark's visibility holds the row's selected state, so it decides whether
                // the pet is removed from or added to selectedPets.
                if (dogCheckmark.visibility == View.VISIBLE) {
                    dogCheckmark.visibility = View.INVISIBLE
                    view.setBackgroundColor(resources.getColor(R.color.dl_button_text_white))
                    selectedPets.remove(pet)
                } else {
                    dogCheckmark.visibility = View.VISIBLE
                    view.setBackgroundColor(resources.getColor(R.color.dl_row_highlight))
                    selectedPets.add(pet)
                }
            }

        // Setup button save
        btnSave.setOnClickListener {
            Log.d(TAG, "Tapped Save.")
            // The cast requires the activity to implement Callbacks; the lists passed are the
            // dialog's own objects, not copies.
            val target: Callbacks = activity as Callbacks
            target.onTaggingComplete(taggableArray, selectedPets)
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onCancel")
    }

    override fun onAttach(context: Context) {
        Log.d(TAG, "onAttach: fragment connected to activity.")
        super.onAttach(context)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Log.d(TAG, "onDismiss")
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        Log.d(TAG, "onCancel")
    }

    interface Callbacks {
        fun onTaggingComplete(
            taggableArray: ArrayList<Taggable>,
            taggedPets: ArrayList<Pet>
        )
    }

    companion object {
        const val TAG = "TagPetDialogFragment"
        private const val KEY_TAGGABLE_PETS = "KEY_TAGGABLE_PETS"
        private const val KEY_TAGGABLE_ARRAY_PETS = "KEY_TAGGABLE_ARRAY_PETS"
        private const val KEY_SELECTED_PETS = "KEY_SELECTED_PETS"

        /**
         * Starts with no pets selected; the fragment's own empty selectedPets list is what goes
         * into the Bundle.
         */
        fun newInstance(taggableArray: ArrayList<Taggable>, taggablePets: ArrayList<Pet>): TagPetDialogFragment {
            val args = Bundle()
            args.putSerializable(KEY_TAGGABLE_PETS, taggablePets)
            args.putSerializable(KEY_TAGGABLE_ARRAY_PETS, taggableArray)
            val dialog = TagPetDialogFragment()
            dialog.taggablePets = taggablePets
            dialog.taggableArray = taggableArray
            args.putSerializable(KEY_SELECTED_PETS, dialog.selectedPets)
            dialog.arguments = args
            return dialog
        }

        /**
         * Pre-selects taggedPets; the same list object is both the field and the Bundle entry, so
         * taps change the caller's list too.
         */
        fun newInstance(
            taggableArray: ArrayList<Taggable>,
            taggablePets: ArrayList<Pet>,
            taggedPets: ArrayList<Pet>
        ): TagPetDialogFragment {
            val args = Bundle()
            args.putSerializable(KEY_TAGGABLE_PETS, taggablePets)
            args.putSerializable(KEY_TAGGABLE_ARRAY_PETS, taggableArray)
            val dialog = TagPetDialogFragment()
            dialog.taggablePets = taggablePets
            dialog.taggableArray = taggableArray
            dialog.selectedPets = taggedPets
            args.putSerializable(KEY_SELECTED_PETS, taggedPets)
            dialog.arguments = args
            return dialog
        }
    }
}
