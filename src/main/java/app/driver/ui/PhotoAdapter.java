/*
 * Shows in-memory photos behind a fixed add-photo tile at adapter position 0, so photo i sits at
 * position i + 1. Taps go to a PhotoActionListener unless selection mode is on, in which case they
 * toggle a checkbox that records the adapter position in selectedPositions. deleteSelected then
 * removes those photos and leaves selection mode. getBase64Photos turns the current photos into
 * JPEG Base64 strings.
 */
package app.driver.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Taken by reference from the constructor, so additions and deletions here change the caller's
   * list too; may be null until addPhotos.
   */
  private ArrayList<Bitmap> photos;

  private PhotoActionListener listener;
  /**
   * -1, or any value of 0 or below, means no limit: the add tile's enabled state is then never
   * touched.
   */
  private int maxPhotos = -1;

  private boolean selectionMode = false;
  /**
   * Holds adapter positions, not photo indexes, with no duplicates.
   */
  private ArrayList<Integer> selectedPositions = new ArrayList<>();

  public PhotoAdapter(ArrayList<Bitmap> photos, PhotoActionListener listener) {
    this.photos = photos;
    this.listener = listener;
  }

  private boolean isSelectionMode() {
    return selectionMode;
  }

  /**
   * The parameter is an Integer, so remove(position) takes the List.remove(Object) overload and
   * drops that value rather than the element at that index; outside selection mode nothing is
   * recorded.
   */
  private void setItemSelected(Integer position, boolean isSelected) {
    if (isSelectionMode()) {
      if (isSelected) {
        if (!selectedPositions.contains(position)) {
          selectedPositions.add(position);
        }
      } else {
        selectedPositions.remove(position);
      }
    }
  }

  /**
   * Returns null, not an empty list, when there are no photos. Each photo is JPEG-encoded at
   * quality 90, and Base64 NO_WRAP leaves out line breaks.
   */
  public List<String> getBase64Photos() {

    if (isEmpty() == false) {
      List<String> photoEncoded = new ArrayList<>();
      for (Bitmap photo : photos) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
        photoEncoded.add(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP));
        try {
          byteArrayOutputStream.close();
        } catch (IOException ex) {
        }
      }
      return photoEncoded;
    }
    return null;
  }

  public boolean isEmpty() {
    return photos == null || photos.size() <= 0;
  }

  public boolean deleteSelected() {
    if (selectedPositions.isEmpty() == false) {
      // Sorting and then removing from the highest position down keeps the lower indexes valid:
      // selections {3, 1} become [1, 3], removing photo index 2 and then index 0.
      Collections.sort(selectedPositions);
      // selected positions are adapter positions; the add button sits at position 0
      for (int i = selectedPositions.size() - 1; i >= 0; i--) {
        // Integer minus 1 unboxes to int, so this calls remove(int index).
        photos.remove(selectedPositions.get(i) - 1);
      }
      selectedPositions.clear();
      selectionMode = false;
      notifyDataSetChanged();
      return true;
    }
    // Nothing selected: no state changes and no refresh.
    return false;
  }

  public void setSelectionMode(boolean isSelectionMode) {
    selectionMode = isSelectionMode;
    // Leaving selection mode drops every recorded position; the full refresh shows or hides each
    // checkbox.
    if (isSelectionMode == false) {
      selectedPositions.clear();
    }
    notifyDataSetChanged();
  }

  public void addPhotos(List<Bitmap> photos) {
    if (this.photos == null) {
      // Only when no list was given is a new copy made; otherwise the photos are appended into the
      // existing list.
      this.photos = new ArrayList<>(photos);
    } else {
      this.photos.addAll(photos);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // The add tile is always counted, so with no photos the count is 1.
    return (photos != null ? photos.size() : 0) + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return position == 0 ? 2 : 1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof PhotoViewHolder) {
      final Bitmap bitmap = photos.get(position - 1);
      PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
      viewHolder.imageView.setImageBitmap(bitmap);
      viewHolder.container.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (isSelectionMode()) {
                // Toggling the checkbox fires its change listener, which records or drops this
                // position.
                viewHolder.checkBox.setChecked(!viewHolder.checkBox.isChecked());
              } else {
                if (listener != null) {
                  listener.onPhotoClick(bitmap);
                }
              }
            }
          });

      // Holders are recycled, so the checked state is restored from selectedPositions on every
      // bind, with the old row's listener removed first.
      viewHolder.checkBox.setOnCheckedChangeListener(null);
      viewHolder.checkBox.setChecked(selectedPositions.contains(position));
      // INVISIBLE rather than GONE keeps the checkbox's space in the row in both modes.
      viewHolder.checkBox.setVisibility(isSelectionMode() ? View.VISIBLE : View.INVISIBLE);
      viewHolder.checkBox.setOnCheckedChangeListener(
          new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
              // position is captured at bind time, so it is the adapter position this row had
              // then.
              setItemSelected(position, isChecked);
            }
          });
    } else {
      AddPhotoViewHolder viewHolder = (AddPhotoViewHolder) holder;
      viewHolder.container.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onAddClick();
              }
            }
          });

      if (maxPhotos > 0) {
        // With maxPhotos 3, the tile is enabled at 0 to 2 photos and disabled at 3 or more.
        viewHolder.container.setEnabled(photos == null || photos.size() < maxPhotos);
      }
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    if (viewType == 1) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(LayoutIds.photoItem, parent, false);
      return new PhotoViewHolder(parent.getContext(), view);
    } else if (viewType == 2) {
      View view =
          LayoutInflater.from(parent.getContext()).inflate(LayoutIds.addPhotoItem, parent, false);
      return new AddPhotoViewHolder(parent.getContext(), view);
    }

    // Unreached for the types getItemViewType returns, which are only 1 and 2.
    return null;
  }

  public PhotoAdapter(
      ArrayList<Bitmap> photos, PhotoActionListener listener, int maxPhotos) {
    this.photos = photos;
    this.listener = listener;
    this.maxPhotos = maxPhotos;
  }

  public static class AddPhotoViewHolder extends RecyclerView.ViewHolder {

    ViewGroup container;

    public Context context;

    AddPhotoViewHolder(Context context, View view) {
      super(view);
      container = view.findViewById(ViewIds.container);
      this.context = context;
    }
  }

  public static class PhotoViewHolder extends RecyclerView.ViewHolder {

    ViewGroup container;
    ImageView imageView;
    CheckBox checkBox;
    public Context context;

    PhotoViewHolder(Context context, View view) {
      super(view);
      container = view.findViewById(ViewIds.container);
      imageView = view.findViewById(ViewIds.imageView);
      this.context = context;
      checkBox = view.findViewById(ViewIds.checkBox);
    }
  }

  public interface PhotoActionListener {
    void onPhotoClick(Bitmap photo);

    void onAddClick();
  }
}
