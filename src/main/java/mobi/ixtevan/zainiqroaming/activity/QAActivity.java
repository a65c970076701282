/*
 * Shows a list of questions and answers, where tapping a question header shows or hides its
 * answer. At startup the list is filled from the "qa" cache entry. With auto-update on, a server
 * request runs at once; otherwise only local data is shown. A successful reply replaces the list,
 * saves it back to the cache with its update time, and renders it again. The handler's loadData
 * hook and the local path both use showLocalQuestions, which reads a bundled asset only if the
 * list is still null.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.Faq;
import mobi.ixtevan.zainiqroaming.model.response.FaqResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class QAActivity extends BaseHeaderActivity {
    LinearLayout questionsLayout;
    /**
     * Starts empty, but initViews replaces it with the cache lookup, which may be null; every
     * reader after that checks for null or only runs after a fetch.
     */
    ArrayList<Faq> questions = new ArrayList<>();


    @Override
    public void initViews(Bundle savedInstanceState) {
        // The header text shows when the "qa" cache entry was last updated.
        setExtraText(AppUtils.Storage.getCacheInfo("qa", QAActivity.class, "07-09-2017"));
        setTitleRes(R.string.menu_q_a);

        questionsLayout = findViewById(R.id.questions_layout);

        // A manual refresh always fetches, even when auto-update is off.
        bindRefreshButton(new ActivityCallback() {
            @Override
            public void onConfirm() {
                fetchQuestions();
            }

            @Override
            public void onCancel() {

            }
        });
        //load cached questions if available
        questions = (ArrayList<Faq>)AppUtils.Storage.get("qa", "07-09-2017");

        //fetch questions
        if(isAutoUpdateEnabled()){
            // The cached list loaded just above stays in the field until the reply arrives, and
            // loadData may show it.
            fetchQuestions();
        }else{

            // Without auto-update only cached data is shown. The list may be null here, and
            // showLocalQuestions handles that case.
            showLocalQuestions();
        }

    }

    /**
     * The request goes out without a confirmation dialog on this screen.
     */
    private void fetchQuestions(){
    ApiRequestTask task = ApiRequests.qasRequest(hostContext);

        task.setListener(new ServerResponseHandler(this) {
        @Override
        public void handleData(Object data, boolean isCache) {
            super.handleData(data, isCache);
            FaqResponse faqResponse = (FaqResponse) data;
            // The time is taken when the reply is handled, not when the request was sent.
            long timestamp = Calendar.getInstance().getTimeInMillis();

            questions = faqResponse.getFaqs();

            // The update time and the list are saved under the same "qa" key and the same third
            // argument that initViews and the header text read with.
            AppUtils.Storage.putLastUpdate("qa", QAActivity.class, "07-09-2017");
            AppUtils.Storage.put("qa",questions, "07-09-2017");

            // The list is rendered before the header time changes, so what the header reports
            // matches what is on screen.
            renderQuestions();

            setLastUpdate(timestamp);
        }

        // showLocalQuestions renders whatever list is held at that moment, which may be the cache
        // loaded in initViews or the bundled asset.
        @Override
        public void loadData() {
            super.loadData();
            showLocalQuestions();
        }
    });

        task.dispatch();
}

    /**
     * Each call clears the container first, so a refresh after a fetch replaces the rows instead
     * of adding a second copy.
     */
    private void renderQuestions() {
        // render questions
        questionsLayout.removeAllViews();
        // One inflated row per entry, keeping the list order, and each row gets its own header,
        // question and answer views.
        for (int i = 0; i < questions.size(); i++) {
            View questionLayout = getLayoutInflater().inflate(R.layout.item_q_a, questionsLayout, false);

            final View header = questionLayout.findViewById(R.id.q_a_header);
            final FFTextView question = questionLayout.findViewById(R.id.question);
            final FFTextView answer = questionLayout.findViewById(R.id.answer);

            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // toggle this View's active (selected) state
                    header.setSelected(!header.isSelected());

                    // The answer's visibility follows the new selected state, so the first tap
                    // shows it and the second tap hides it.
                    if (header.isSelected()) {
                        // show answer
                        answer.setVisibility(View.VISIBLE);
                    } else {
                        // hide answer
                        answer.setVisibility(View.GONE);
                    }
                }
            });
            question.setText(questions.get(i).question);
            answer.setText(questions.get(i).answer);

            // Inflated with attachToRoot false, so each row is added here exactly once.
            questionsLayout.addView(questionLayout);
        }
    }


    /**
     * Cache fallback. It reads the bundled "qalist" asset only when nothing is loaded yet. A parse
     * failure leaves questions null, and then nothing is rendered.
     */
    public void showLocalQuestions() {
        // fetch cached questions
        if (questions == null) {
            FaqResponse cachedFaqResponse = new FaqResponse();

            try {
                // The bundled "qalist" asset, not the "qa" cache saved above.
                cachedFaqResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "qalist")));
                // getFaqs may itself return null, and the null check below then skips rendering.
                questions = cachedFaqResponse.getFaqs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // check for questions
        if (questions != null) {
            // render questions
            renderQuestions();
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_qa;
    }

    @Override
    public String getScreenName() {
        return "QA";
    }


}
