/*
 * Reads the bundled quiz.json asset off the main thread and maps it with Jackson into one
 * QuizQuestion, which doInBackground returns as the task result. Build it with a Context, then
 * start it through the static execute helper; doInBackground calls parseQuestions, which reads the
 * whole asset into bytes, logs it and maps it. Every constructor call replaces the static mapper
 * that all instances share.
 */
package pl.evtario.orange.pierwszapomoc.quiz;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.io.IOUtils;

/**
 * class to parse data from JSON with questions
 */
public class QuestionsParser extends AsyncTask<Void, Void, QuizQuestion> {

    private static final String TAG = "QuestionsParser";
    private static final String QUIZ_FILENAME = "quiz.json";
    private static ObjectMapper mapper;
    protected Exception error;
    private Context context;

    public QuestionsParser(Context context) {
        this.context = context;
        mapper = new ObjectMapper();
        mapper.setSerializationInclusion(
                JsonInclude.Include.NON_DEFAULT);
        mapper.setSerializationInclusion(
                JsonInclude.Include.NON_NULL);
        // Keys in quiz.json that QuizQuestion does not declare are skipped rather than failing the
        // whole read.
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    @Override
    protected QuizQuestion doInBackground(Void... params) {
        try {
            return parseQuestions(context);
        } catch (Exception e) {
            e.printStackTrace();
            // error is set only for failures that reach this catch, such as reading the asset.
            // Mapping failures are caught inside parseQuestions and return null there, so a null
            // result with error still null means the JSON could not be mapped.
            error = e;
            return null;
        }
    }

    public static <T> void execute(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On the thread pool the task runs alongside other AsyncTasks instead of waiting in
            // the serial default queue.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

    public QuizQuestion parseQuestions(Context context) throws IOException {

        byte[] jsonBytes;
        try (InputStreamReader jsonReader = new InputStreamReader(context.getAssets().open(QUIZ_FILENAME), "UTF-8")) {
            jsonBytes = IOUtils.toByteArray(jsonReader);
        }

        String json = new String(jsonBytes);
        Log.d(TAG, "response:" + json);

        QuizQuestion quizQuestion = null;

        try {
            quizQuestion = mapper.readValue(jsonBytes, QuizQuestion.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return quizQuestion;
    }
}
