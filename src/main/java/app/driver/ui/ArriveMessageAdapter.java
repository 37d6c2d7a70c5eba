/*
 * Shows message strings as tappable rows in a RecyclerView and passes the tapped string to a
 * MessageClickListener. The constructor keeps the caller's list, while setMessages swaps in a copy
 * and redraws every row; each bind fills one row's text and attaches a click handler that captures
 * that row's string.
 */
package app.driver.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ArriveMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<String> messages;
  private MessageClickListener listener;
  private int type;

  /**
   * The caller's list is kept as given, and a null list shows zero rows.
   */
  public ArriveMessageAdapter(int type, List<String> list, MessageClickListener listener) {
    this.listener = listener;
    this.type = type;
    messages = list;
  }

  /**
   * Copies the list, so later edits to the caller's list stay hidden until the next call; a null
   * list throws at the log line before anything changes.
   */
  public void setMessages(List<String> list) {
    Log.d("getArriveMessages", "getMessage setList: " + list.size());
    messages = new ArrayList<>(list);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return messages != null ? messages.size() : 0;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof MessageViewHolder) {
      MessageViewHolder viewHolder = (MessageViewHolder) holder;
      String message = messages.get(position);
      Log.d("getArriveMessages", "driverArriveMessages: " + message);
      viewHolder.messageText.setText(message);
      // A new handler is attached on every bind so a recycled row never sends the string of the
      // row it showed before; the listener must be non-null by the time a row is tapped.
      viewHolder.messageText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Log.d("getArriveMessages", "send message: " + message);
          listener.onMessageClick(message);
        }
      });
    }
  }

  /**
   * Ignores viewType: every row uses the same item layout.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(parent.getContext()).inflate(LayoutIds.arriveMessageItem, parent, false);
    return new MessageViewHolder(parent.getContext(), view);
  }

  private static class MessageViewHolder extends RecyclerView.ViewHolder {

    public TextView messageText;
    public TextView subText;
    public Context context;

    public MessageViewHolder(Context context, View view) {
      super(view);
      messageText = view.findViewById(ViewIds.messageText);
      subText = view.findViewById(ViewIds.subText);
      this.context = context;
    }
  }

  public interface MessageClickListener {
    void onMessageClick(String message);
  }
}
